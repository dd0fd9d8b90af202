/*
 * The colour theme chooser of the settings page. Accent colours are a premium feature: without
 * premium the premium page opens instead (DialogClickListener kind 7).
 */
package com.selmerel.app;

public final class PremiumUi {
    private PremiumUi() {}

    public static void pickAccent(Screen s) {
        new DialogClickListener(s, s.prefs, s.c, s.a, 7).onClick(null);
    }
}
