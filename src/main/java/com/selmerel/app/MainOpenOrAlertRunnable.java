/*
 * Runnable that carries one string into MainActivity. classId 0 pushes it onto the first screen,
 * and every other classId shows it as the message of a "signed in on another device" dialog.
 */
package com.selmerel.app;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class MainOpenOrAlertRunnable implements Runnable {
    public final int classId;
    public final MainActivity f$0;
    public final String f$1;

    public MainOpenOrAlertRunnable(int classId, MainActivity mainActivity, String str) {
        this.classId = classId;
        this.f$0 = mainActivity;
        this.f$1 = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int classId = this.classId;
        String str = this.f$1;
        MainActivity mainActivity = this.f$0;
        switch (classId) {
            case 0:
                // Always targets screens[0], whatever tab is current.
                mainActivity.screens[0].push(str);
                return;
            default:
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
                materialAlertDialogBuilder.setTitle(Ui.t(mainActivity, "Signed in on another device", "अर्को डिभाइसमा लगइन भयो"));
                materialAlertDialogBuilder.setMessage(str);
                // The positive button uses the dialog handler with classId 4, which opens sign-in;
                // the negative button only dismisses.
                materialAlertDialogBuilder.setPositiveButton(Ui.t(mainActivity, "Sign in here", "यहाँ लगइन गर्नुहोस्"), new MainDialogClick(4, mainActivity));
                materialAlertDialogBuilder.setNegativeButton(Ui.t(mainActivity, "OK", "ठिक छ"), null);
                materialAlertDialogBuilder.show();
                return;
        }
    }
}
