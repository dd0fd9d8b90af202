/*
 * Holds a Prefs, an int array named zooms and a Screen, all set once in the constructor; it does
 * no other work.
 */
package com.selmerel.app;

public final class PagesTextZoomHolder {
    public final Prefs val$p;
    public final int[] val$zooms;
    public final Screen val$s;

    public PagesTextZoomHolder(Prefs prefs, int[] iArr, Screen screen) {
        this.val$p = prefs;
        this.val$zooms = iArr;
        this.val$s = screen;
    }
}
