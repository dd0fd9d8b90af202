/*
 * Holds a Prefs, an int array named zooms and a Screen, all set once in the constructor; it does
 * no other work.
 */
package com.selmerel.app;

public final class PagesTextZoomHolder {
    public final Prefs prefs;
    public final int[] zooms;
    public final Screen screen;

    public PagesTextZoomHolder(Prefs prefs, int[] iArr, Screen screen) {
        this.prefs = prefs;
        this.zooms = iArr;
        this.screen = screen;
    }
}
