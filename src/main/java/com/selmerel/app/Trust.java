/*
 * "How FEEN protects you" from the settings page: the privacy summary dialog (ActionClickListener
 * kind 9).
 */
package com.selmerel.app;

public final class Trust {
    private Trust() {}

    public static void open(MainActivity a) {
        new ActionClickListener(9, a).onClick(null);
    }
}
