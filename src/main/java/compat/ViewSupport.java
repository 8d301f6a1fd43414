package compat;

import java.util.WeakHashMap;

/**
 * Per-view support state, kept only while the view lives.
 */
public final class ViewSupport {
    public static final WeakHashMap viewMap = new WeakHashMap();

    private ViewSupport() {}
}
