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

import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.FragmentLayoutInflaterFactory;
import androidx.fragment.app.FragmentStateManager;

public final class Pages$2 implements android.view.View.OnAttachStateChangeListener {
    public final int $r8$classId;
    /**
     * Both fields are typed Object because the two constructors store different types in them:
     * val$h holds the handler or the state manager, and val$save holds the action or the inflater
     * factory.
     */
    public final Object val$h;
    public final Object val$save;

    public Pages$2(Handler handler, Pages$$ExternalSyntheticLambda0 pages$$ExternalSyntheticLambda0) {
        this.$r8$classId = 0;
        this.val$h = handler;
        this.val$save = pages$$ExternalSyntheticLambda0;
    }

    public Pages$2(FragmentLayoutInflaterFactory factory, FragmentStateManager manager) {
        this.$r8$classId = 1;
        this.val$save = factory;
        this.val$h = manager;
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
                FragmentStateManager manager = (FragmentStateManager) this.val$h;
                manager.moveToExpectedState();
                // The state move comes first, so the force-complete acts on every operation that
                // exists after it; the controller is looked up for the fragment view's parent
                // container.
                DefaultSpecialEffectsController.getOrCreateController((ViewGroup) manager.mFragment.mView.getParent(),
                        ((FragmentLayoutInflaterFactory) this.val$save).mFragmentManager
                        .getSpecialEffectsControllerFactory()).forceCompleteAllOperations();
                break;
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        switch (this.$r8$classId) {
            case 0:
                ((Handler) this.val$h).removeCallbacksAndMessages((Object) null);
                ((Pages$$ExternalSyntheticLambda0) this.val$save).run();
                return;
            default:
                return;
        }
    }
}
