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
    public final int $r8$classId;
    /**
     * Both fields are typed Object because the two constructors store different types in them:
     * val$h holds the handler or the state manager, and val$save holds the action or the inflater
     * factory.
     */
    public final Object val$h;
    public final Object val$save;

    public PagesNoteDetachListener(Handler handler, Runnable pages$$ExternalSyntheticLambda0) {
        this.$r8$classId = 0;
        this.val$h = handler;
        this.val$save = pages$$ExternalSyntheticLambda0;
    }

    private final void onViewAttachedToWindow$com$feen$app$Pages$2(View v) {
    }

    private final void onViewDetachedFromWindow$androidx$fragment$app$FragmentLayoutInflaterFactory$1(View v) {
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        switch (this.$r8$classId) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        switch (this.$r8$classId) {
            case 0:
                ((Handler) this.val$h).removeCallbacksAndMessages((Object) null);
                ((Runnable) this.val$save).run();
                return;
            default:
                return;
        }
    }
}
