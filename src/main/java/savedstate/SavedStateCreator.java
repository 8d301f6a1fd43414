/*
 * Acts as the Parcelable creator for saved view states and chooses the class by kind; only kind 2,
 * SparseArrayState, is handled, and any other kind throws IllegalStateException from both creation
 * and array allocation.
 */
package savedstate;

import android.os.Parcel;
import android.os.Parcelable;

import ui.viewstate.SparseArrayState;

/**
 * The Parcelable creator of the saved states; the kind picks the state it makes.
 */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    /**
     * Set at construction, so one creator instance always makes one kind of state.
     */
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in, ClassLoader loader) {
        switch (kind) {
            case 2:
                return new SparseArrayState(in, loader);
            default:
                throw new IllegalStateException("No saved state of kind " + kind);
        }
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // The plain Parcelable path delegates with a null class loader.
        return createFromParcel(in, null);
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 2:
                return new SparseArrayState[size];
            default:
                throw new IllegalStateException("No saved state of kind " + kind);
        }
    }
}
