/*
 * Reacts to layout changes. For MainActivity, only a width change matters; for a carousel, any
 * change of bounds matters. The follow-up work is posted rather than run at once, so it happens
 * after the current layout pass.
 */
package com.selmerel.app;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class MainLayoutChangeListener implements View.OnLayoutChangeListener {
    public final int classId;
    public final Object f$0;

    public MainLayoutChangeListener(int classId, Object obj) {
        this.classId = classId;
        this.f$0 = obj;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int classId = this.classId;
        Object obj = this.f$0;
        switch (classId) {
            case 0:
                MainActivity mainActivity = (MainActivity) obj;
                // Only width is compared, so height-only changes such as the keyboard resizing the
                // window do not trigger the nav job (Runnable classId 10).
                if (right - left != oldRight - oldLeft) {
                    mainActivity.nav.post(new MainJobs(10, mainActivity));
                    return;
                }
                return;
            default:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) obj;
                // Equal bounds mean nothing moved, so no work is posted.
                if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                    return;
                }
                view.post(new GamesMiscTask(17, carouselLayoutManager));
                return;
        }
    }
}
