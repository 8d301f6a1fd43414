package compat;

import android.view.View;

/**
 * View calls of API 21 and later.
 */
public final class ViewApi {
    private ViewApi() {}

    public static float getElevation(View view) {
        return view.getElevation();
    }
}
