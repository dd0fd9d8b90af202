/*
 * Picks the English or the Nepali text by the app language, the same choice Ui.t makes.
 */
package com.selmerel.app;

import android.content.Context;

public final class LanguageStore {
    private LanguageStore() {}

    public static String text(Context c, String en, String ne) {
        return Ui.t(c, en, ne);
    }
}
