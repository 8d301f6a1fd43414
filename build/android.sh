#!/usr/bin/env bash
# Maven can't unpack AARs or run aapt: this puts the AARs' classes on the class paths and makes R,
# the resource package and the assets that Robolectric reads. Run by maven-antrun (generate-sources).
set -euo pipefail
T=target/android
C=node_modules/@capacitor
mkdir -p "$T/exploded" "$T/r" "$T/stub/res/values" target/classes target/test-classes target/tmp

# Each AAR once: its folder, then its classes.jar and libs/*.jar into the class folder.
for kind in main test; do
  dest=target/classes; [ "$kind" = test ] && dest=target/test-classes
  for aar in "$T/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/exploded/$(basename "$aar" .aar)"
    [ "$dir/.stamp" -nt "$aar" ] && [ -e "$dest/.$(basename "$aar").stamp" ] && continue
    rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' '*module-info.class' -d "$dest"
    done
    # aapt 1 rejects <id name="x"/> in values.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    touch "$dir/.stamp" "$dest/.$(basename "$aar").stamp"
  done
done

# android:lStar (API 31) is unknown to the API 29 framework-res: a stub package holds its real id.
cat > "$T/stub/AndroidManifest.xml" <<'X'
<manifest package="android"/>
X
cat > "$T/stub/res/values/attrs.xml" <<'X'
<resources><attr name="lStar" format="float"/></resources>
X
cat > "$T/stub/res/values/public.xml" <<'X'
<resources><public type="attr" name="lStar" id="0x01010647"/></resources>
X
aapt package -f -x -M "$T/stub/AndroidManifest.xml" -S "$T/stub/res" -F "$T/framework-stub.apk"

rm -rf "$T/assets"; mkdir -p "$T/assets"
cp -r src/main/assets/. "$T/assets/"
cp -r $C/android/capacitor/src/main/assets/. "$T/assets/"

res=(-S src/main/res -S $C/android/capacitor/src/main/res -S $C/local-notifications/android/src/main/res)
packages=com.getcapacitor.android:com.capacitorjs.plugins.localnotifications
for dir in $(ls -d "$T"/exploded/*/ | sort); do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
aapt package -f -m --auto-add-overlay --min-sdk-version 23 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -I "$T/framework-stub.apk" "${res[@]}" -A "$T/assets" -J "$T/r" \
  --extra-packages "$packages" -F "$T/resources.ap_"
