/*
 * Sorting views with this comparator puts the highest elevation first. Equal elevations compare as
 * 0, so a stable sort keeps their order. Arguments that are not Views fail the cast.
 */
package ui.viewstate;

import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.Comparator;

/**
 * Orders views by descending elevation.
 */
public final class ViewElevationComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        final View v1 = (View) o1;
        final View v2 = (View) o2;
        final float elevation1 = ViewCompat.getElevation(v1);
        final float elevation2 = ViewCompat.getElevation(v2);

        // Example: elevations 8f and 2f give -1, so the first view sorts ahead.
        if (elevation1 > elevation2) {
            return -1;
        } else if (elevation1 < elevation2) {
            return 1;
        } else {
            return 0;
        }
    }
}
