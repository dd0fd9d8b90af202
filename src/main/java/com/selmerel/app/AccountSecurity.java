/*
 * Account and security: the change-password page.
 * Settings rows hand a new one to Screen.go, which opens the page it names.
 */
package com.selmerel.app;

public final class AccountSecurity {
    /** The page name Pages.build draws. */
    @Override
    public String toString() {
        return "p:password";
    }
}
