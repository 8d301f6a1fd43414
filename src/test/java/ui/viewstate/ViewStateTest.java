/*
 * Robolectric tests for SparseArrayState, which is written to a Parcel and read back through its
 * ClassLoaderCreator, and for ViewElevationComparator, which orders views by elevation, highest
 * first, keeping views of equal elevation in their original order.
 */
package ui.viewstate;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import androidx.customview.view.AbsSavedState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewStateTest {

    private static SparseArrayState roundTrip(SparseArrayState state) {
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // The write leaves the position at the end, so it is rewound before reading back.
        parcel.setDataPosition(0);
        // The creator is used through its class-loader form, so the Bundles inside can be
        // unparcelled with the test's loader.
        return (SparseArrayState) ((Parcelable.ClassLoaderCreator<?>) SparseArrayState.CREATOR)
                .createFromParcel(parcel, ViewStateTest.class.getClassLoader());
    }

    @Test
    public void sparseArrayStateSurvivesAParcel() {
        SparseArrayState state = new SparseArrayState(AbsSavedState.EMPTY_STATE);
        state.items = new SparseArray();
        Bundle first = new Bundle();
        first.putString("text", "kept");
        state.items.put(7, first);
        state.items.put(2, new Bundle());

        SparseArrayState back = roundTrip(state);
        assertEquals(2, back.items.size());
        // SparseArray keeps its keys sorted, so 2 comes before 7 though it was put second.
        assertEquals(2, back.items.keyAt(0));
        assertEquals("kept", ((Bundle) back.items.get(7)).getString("text"));

        // A state whose items were never set comes back with an empty array, not null.
        assertEquals(0, roundTrip(new SparseArrayState(AbsSavedState.EMPTY_STATE)).items.size());
    }

    @Test
    public void viewsSortHighestFirstKeepingEqualOnesInOrder() {
        List<View> views = new ArrayList<>();
        for (float elevation : new float[] { 1f, 5f, 3f, 5f }) {
            View view = new View(RuntimeEnvironment.getApplication());
            view.setElevation(elevation);
            views.add(view);
        }
        List<View> sorted = new ArrayList<>(views);
        sorted.sort(new ViewElevationComparator());
        // Elevations 1, 5, 3, 5 sort to 5 (index 1), 5 (index 3), 3, 1: the equal fives keep their
        // order.
        assertEquals(Arrays.asList(views.get(1), views.get(3), views.get(2), views.get(0)), sorted);
    }
}
