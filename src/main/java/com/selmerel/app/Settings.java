/*
 * The settings page (Pages.settings); going to it again redraws it with the saved values.
 * Settings rows hand a new one to Screen.go, which opens the page it names.
 */
package com.selmerel.app;

public final class Settings {
    /** The page name Pages.build draws. */
    @Override
    public String toString() {
        return "settings";
    }
}
