/*
 * Dismiss listener with two jobs, chosen by classId. Case 0 saves the calculator's last answer
 * from a SciCalc.St into the feen_misc preferences when the dialog closes. Any other value
 * confirms a pending JsResult and calls guardBlur(false) on the activity held by the
 * WebChromeClientImpl.
 */
package com.selmerel.app;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsResult;

public final /* synthetic */ class SciCalcDismissListener implements DialogInterface.OnDismissListener {
    public final /* synthetic */ int classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;

    public /* synthetic */ SciCalcDismissListener(Object owner, int classId, Object value) {
        this.classId = classId;
        this.f$0 = owner;
        this.f$1 = value;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        Object value = this.f$1;
        Object owner = this.f$0;
        switch (this.classId) {
            case 0:
                MainActivity mainActivity = (MainActivity) owner;
                SciCalc.St state = (SciCalc.St) value;
                // The answer is stored as text from Double.toString, so a reader must parse it
                // back, e.g. 0.5 is saved as "0.5". apply writes the change without blocking.
                mainActivity.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).edit().putString("sci_ans", Double.toString(state.ans)).apply();
                return;
            default:
                // Confirming the JsResult lets the waiting page continue, however the dialog was
                // closed.
                WebChromeClientImpl client = (WebChromeClientImpl) owner;
                client.getClass();
                ((JsResult) value).confirm();
                client.activity.guardBlur(false);
                return;
        }
    }
}
