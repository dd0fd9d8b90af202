/*
 * One Runnable type for several small jobs, picked by kind: 5 draws the noughts-and-crosses
 * board, 6 clears a copied link from the clipboard if it is still there, 8 paints a homework tick
 * box, 9 and 12 open a test (9 from the tests list with its web address kept for the no-API
 * fallback, 12 from the Home card), 11 reloads a student's private teacher notes.
 */
package com.selmerel.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

public final class NetJobs implements Runnable {
    public final Object f$0;
    public final Object f$1;
    public final Object f$2;
    public final int kind;

    public NetJobs(Object f0, Object f1, Object f2, int kind) {
        this.f$0 = f0;
        this.f$1 = f1;
        this.f$2 = f2;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5: {
                TextView[] cells = (TextView[]) f$0;
                int[] b = (int[]) f$1;
                MainActivity a = (MainActivity) f$2;
                for (int i = 0; i < cells.length; i++) {
                    cells[i].setText(b[i] == 1 ? "✕" : b[i] == 2 ? "◯" : "");
                    cells[i].setTextColor(b[i] == 1 ? Ui.accent(a) : 0xFFD25B3E);
                }
                return;
            }
            case 6: {
                ClipboardManager clipboard = (ClipboardManager) f$1;
                String url = (String) f$2;
                try {
                    ClipData clip = clipboard.getPrimaryClip();
                    if (clip != null && clip.getItemCount() > 0 && url.contentEquals(clip.getItemAt(0).getText())) {
                        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 8: {
                MarkText box = (MarkText) f$0;
                boolean done = ((boolean[]) f$1)[0];
                MainActivity a = (MainActivity) f$2;
                box.setText(done ? "✓" : "");
                box.setBackground(done ? Ui.rounded(0xFF16A37A, Ui.dp(a, 8))
                        : Ui.rounded(ContextCompat.getColor(a, R.color.surface_raised), Ui.dp(a, 8)));
                return;
            }
            case 9: {
                String testId = (String) f$0;
                String startUrl = (String) f$1;
                if (startUrl != null && !startUrl.isEmpty() && !"null".equals(startUrl)) Exam.FALLBACK.put(testId, startUrl);
                ((Screen) f$2).push("p:take:" + testId);
                return;
            }
            case 11:
                // The notes reply is drawn by SectionsResult kind 3, which clears the box first.
                Net.getJson((String) f$0, new SectionsResult((LinearLayout) f$1, (MainActivity) f$2, 3));
                return;
            default: {
                // 12: Start/Continue on a Home test card.
                Screen screen = (Screen) f$0;
                MainActivity a = (MainActivity) f$1;
                String testId = (String) f$2;
                if (Ui.needsAvatar(screen.a.me())) {
                    Ui.toast(a, Ui.t(a, "First pick your avatar to finish your profile.", "पहिले प्रोफाइल पूरा गर्न अवतार छान्नुहोस्।"));
                    screen.push("p:avatar");
                    return;
                }
                Ui.beforeTest(screen, () -> screen.push("p:take:" + testId));
            }
        }
    }
}
