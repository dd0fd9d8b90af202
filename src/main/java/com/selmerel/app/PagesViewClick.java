/*
 * Click listener that shows a short toast: kind 0 shows text as given, and any other kind treats
 * text as an emoji and shows the label VerifiedSeal.label returns for it.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.Toast;

public final class PagesViewClick implements View.OnClickListener {
    public final int $kind;
    public final MainActivity activity;
    public final String text;

    public PagesViewClick(int i, MainActivity mainActivity, String str) {
        this.$kind = i;
        this.activity = mainActivity;
        this.text = str;
    }

    @Override
    public final void onClick(View view) {
        switch (this.$kind) {
            case 0:
                // Duration 0 is the short toast length.
                Toast.makeText(this.activity, this.text, Toast.LENGTH_SHORT).show();
                return;
            default:
                MainActivity mainActivity = this.activity;
                String emoji = this.text;
                Toast.makeText(mainActivity, VerifiedSeal.label(mainActivity, emoji), Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
