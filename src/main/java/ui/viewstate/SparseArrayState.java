package ui.viewstate;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.customview.view.AbsSavedState;

import savedstate.SavedStateCreator;

/**
 * Saved state that carries a {@link SparseArray} of parcelables keyed by int.
 */
public final class SparseArrayState extends AbsSavedState {
    public static final Parcelable.Creator<SparseArrayState> CREATOR = new SavedStateCreator(2);
    public SparseArray items;

    /**
     * Create an instance of this object.
     *
     * @param superState The state of the superclass.
     */
    public SparseArrayState(Parcelable superState) {
        super(superState);
    }

    /**
     * Save the contents of a [SparseArray] to a [Parcel].
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        // A null array is written as zero entries, so restoring always yields an empty
        // SparseArray, never null.
        int numItems = 0;

        if (this.items != null) {
            numItems = this.items.size();
        }

        // The reader sizes its key array from this count, so the write order (count, keys, values)
        // must match the read order exactly.
        out.writeInt(numItems);

        int keys[] = new int[numItems];
        Parcelable values[] = new Parcelable[numItems];

        for (int i = 0; i < numItems; i = i + 1) {
            keys[i] = this.items.keyAt(i);
            // Every value must be a Parcelable, or this cast fails while saving.
            values[i] = (Parcelable) this.items.valueAt(i);
        }

        out.writeIntArray(keys);
        out.writeParcelableArray(values, flags);
    }

    /**
     * Reconstruct a [SparseArray] from a [Parcel].
     */
    public SparseArrayState(Parcel in, ClassLoader loader) {
        super(in, loader);

        int numItems = in.readInt();

        int[] keys = new int[numItems];
        in.readIntArray(keys);

        Parcelable[] values = in.readParcelableArray(loader);

        // keyAt returns keys in ascending order, so append only adds to the end here.
        items = new SparseArray(numItems);

        for (int i = 0; i < numItems; i = i + 1) {
            items.append(keys[i], values[i]);
        }
    }
}
