/*
 * Wraps another click listener so Ui.tap feedback plays first and the wrapped click runs after it.
 * Every kind value, unknown ones included, takes the same path, so kind does not change behaviour.
 */
package com.selmerel.app;

import android.view.View;

/** Plays the tap feedback, then passes the click on. */
public final class TapWrapClick implements View.OnClickListener {
    public final int kind;
    public final View.OnClickListener delegate;

    public TapWrapClick(View.OnClickListener delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                Ui.tap(view);
                // The same view is passed on, so the delegate sees the real click source.
                delegate.onClick(view);
                return;
            case 1:
                Ui.tap(view);
                delegate.onClick(view);
                return;
            case 2:
                Ui.tap(view);
                delegate.onClick(view);
                return;
            case 3:
                Ui.tap(view);
                delegate.onClick(view);
                return;
            default:
                Ui.tap(view);
                delegate.onClick(view);
        }
    }
}
