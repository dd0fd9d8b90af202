/*
 * The two-step sign-in guide (Pages.twoFa).
 * Settings rows hand a new one to Screen.go, which opens the page it names.
 */
package com.selmerel.app;

public final class TwoStepSetup {
    /** The page name Pages.build draws. */
    @Override
    public String toString() {
        return "twofa";
    }
}
