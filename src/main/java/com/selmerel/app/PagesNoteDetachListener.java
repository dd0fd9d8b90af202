/*
 * Attach-state listener whose two modes are fixed by the constructor used. Mode 0 does nothing on
 * attach; on detach it clears all queued work on a handler and then runs a captured action. Mode 1
 * does nothing on detach; on attach it moves a fragment state manager to its expected state and
 * then forces all pending special-effects operations on the parent container of the fragment's
 * view to finish.
 */
package com.selmerel.app;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

public final class PagesNoteDetachListener implements android.view.View.OnAttachStateChangeListener {
    public final int classId;
    /**
     * Both fields are typed Object because the two constructors store different types in them:
     * handler holds the handler or the state manager, and save holds the action or the inflater
     * factory.
     */
    public final Object handler;
    public final Object save;

    public PagesNoteDetachListener(Handler handler, Runnable save) {
        this.classId = 0;
        this.handler = handler;
        this.save = save;
    }

    private final void onViewAttachedToWindow$com$feen$app$Pages$2(View v) {
    }

    private final void onViewDetachedFromWindow$androidx$fragment$app$FragmentLayoutInflaterFactory$1(View v) {
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        switch (this.classId) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        switch (this.classId) {
            case 0:
                ((Handler) this.handler).removeCallbacksAndMessages(null);
                ((Runnable) this.save).run();
                return;
            default:
                return;
        }
    }
}
