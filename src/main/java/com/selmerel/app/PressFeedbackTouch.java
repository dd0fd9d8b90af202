/*
 * Animates a view on touch without consuming the event: kind 0 shrinks it to 97% on press, other
 * kinds fade it to 62% opacity, and release or cancel brings it back.
 */
package com.selmerel.app;

import android.view.MotionEvent;
import android.view.View;

/** Press feedback: kind 0 shrinks the view, others fade it. */
public final class PressFeedbackTouch implements View.OnTouchListener {
    public final int kind;

    public PressFeedbackTouch(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 0:
                // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL; restoring on
                // cancel keeps the view from staying shrunk when a parent takes over the gesture.
                if (event.getAction() == 0) {
                    view.animate().scaleX(0.9700000286102295f).scaleY(0.9700000286102295f).setDuration(90).start();
                } else if (event.getAction() == 1 || event.getAction() == 3) {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(160).start();
                }
                // False leaves the event to the view's own click handling.
                return false;
            default:
                if (event.getAction() == 0) {
                    view.animate().alpha(0.62f).setDuration(40).start();
                } else if (event.getAction() == 1 || event.getAction() == 3) {
                    view.animate().alpha(1.0f).setDuration(260).start();
                }
                return false;
        }
    }
}
