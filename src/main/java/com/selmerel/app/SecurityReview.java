/*
 * The security check-up page (Pages.securityCheck).
 * Settings rows hand a new one to Screen.go, which opens the page it names.
 */
package com.selmerel.app;

public final class SecurityReview {
    /** The page name Pages.build draws. */
    @Override
    public String toString() {
        return "security";
    }
}
