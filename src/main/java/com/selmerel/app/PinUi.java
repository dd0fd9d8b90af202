/*
 * Changing the app-lock PIN from settings: the current PIN is asked first, then the new one is
 * created and confirmed. onDone runs only once a new PIN is stored; Cancel at either step keeps
 * the old PIN.
 */
package com.selmerel.app;

public abstract class PinUi {

    public static void changePin(MainActivity a, Runnable onDone) {
        new PinScreen(a, a.lockBox, PinScreen.CHANGE, ok -> {
            if (ok) new PinScreen(a, a.lockBox, PinScreen.CREATE, made -> { if (made) onDone.run(); }).show();
        }).show();
    }
}
