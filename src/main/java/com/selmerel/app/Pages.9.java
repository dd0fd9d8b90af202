/*
 * Builds the content of several in-app pages by adding views to a container the caller supplies: a
 * text-size picker with a live preview, a guide for setting up two-step sign-in, and a per-subject
 * homework donut card. Each page method takes the current screen and a container, appends its
 * views in order, and wires listeners that save preferences, start intents, or move between pages
 * through the screen's push and pop. The class is abstract and holds only static helpers, so it
 * keeps no state between calls. The two builder methods read saved settings through the screen's
 * prefs.
 */
package com.selmerel.app;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;
import com.thefeenclasses.app.R;
import java.util.function.BiConsumer;
import org.json.JSONObject;

public abstract class Pages {

    /**
     * Builds a switch with its thumb icon untinted. The caller's listener is wrapped so that
     * passing null is allowed: the switch still toggles but nothing is notified.
     */
    public static MaterialSwitch sw(Screen s, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        MaterialSwitch switchView = new MaterialSwitch(s.c);
        switchView.setChecked(checked);
        switchView.setThumbIconTintList(null);
        switchView.setOnCheckedChangeListener((button, isChecked) -> {
            if (listener != null) listener.onCheckedChanged(button, isChecked);
        });
        return switchView;
    }

    public static void textSize(Screen s, LinearLayout c) {
        MainActivity a = s.c;
        s.subHeader(c, Ui.t(a, "Text size", "अक्षरको साइज"),
                Ui.t(a, "Slide to choose. The preview changes as you go.",
                        "स्लाइड गरेर छान्नुहोस्, तुरुन्तै देखिन्छ।"));
        // These three arrays run in parallel on one index. The zoom is what gets saved, the scale
        // resizes the preview, and the label names the choice.
        int[] zooms = {90, 100, 115, 130};
        float[] scales = {0.92f, 1.0f, 1.1f, 1.2f};
        String[] labels = {Ui.t(a, "Small", "सानो"), Ui.t(a, "Default", "सामान्य"),
                Ui.t(a, "Large", "ठूलो"), Ui.t(a, "Extra large", "धेरै ठूलो")};
        Prefs prefs = s.prefs;
        int saved = prefs.sp.getInt("text_zoom", 100);
        // Rounds a saved zoom up to the nearest choice and clamps anything larger, so odd stored
        // values still land on a valid index. For example, 105 gives 2 (Large), 80 gives 0, and
        // 200 gives 3.
        int idx = saved <= 90 ? 0 : saved <= 100 ? 1 : saved <= 115 ? 2 : 3;

        // Live preview card
        LinearLayout prev = Ui.card(a);
        prev.setPadding(Ui.dp(a, 18), Ui.dp(a, 18), Ui.dp(a, 18), Ui.dp(a, 18));
        MarkText pLbl = Ui.textC(a, "SEE SCIENCE", 11f, Ui.accentText(a), 700);
        MarkText pH   = Ui.text(a, Ui.t(a, "Newton's laws of motion", "न्युटनका गतिका नियम"),
                20f, R.color.on_surface, 800);
        MarkText pB   = Ui.text(a, Ui.t(a,
                "A body stays at rest or keeps moving in a straight line unless a force acts on it. " +
                        "This is the first law, also called the law of inertia.",
                "कुनै बलले असर नगरेसम्म वस्तु स्थिर रहन्छ वा सीधा रेखामा चलिरहन्छ। " +
                        "यो पहिलो नियम हो, जसलाई जडत्वको नियम पनि भनिन्छ।"),
                15f, R.color.on_surface_muted, 400);
        prev.addView(pLbl); prev.addView(pH, Ui.mlp(a, 6)); prev.addView(pB, Ui.mlp(a, 8));
        c.addView(prev, Ui.mlp(a, 20));
        TextView demo = Ui.textC(a, labels[idx], 15f, Ui.accentText(a), 700);
        demo.setGravity(Gravity.CENTER);
        c.addView(demo, Ui.mlp(a, 22));

        // Labeled slider: small A <--slider--> large A. A tick lands on each choice.
        LinearLayout ctrl = Ui.row(a);
        MarkText smallA = Ui.text(a, "A", 14f, R.color.on_surface_muted, 700);
        ctrl.addView(smallA);
        Slider slider = new Slider(a);
        slider.setValueFrom(0);
        // The range runs from 0 to 3 with a step of 1, so the slider value is always a whole index
        // into the three arrays.
        slider.setValueTo(labels.length - 1);
        slider.setStepSize(1);
        slider.setValue(idx);
        // The floating value label is hidden because the centered demo text already names the
        // choice.
        slider.setLabelBehavior(LabelFormatter.LABEL_GONE);
        slider.setThumbTintList(ColorStateList.valueOf(Ui.accent(a)));
        slider.setTrackActiveTintList(ColorStateList.valueOf(Ui.accent(a)));
        slider.setTrackInactiveTintList(ColorStateList.valueOf(
                ContextCompat.getColor(a, R.color.divider)));
        slider.setTickActiveTintList(ColorStateList.valueOf(0x66FFFFFF));
        // A width of 0 with weight 1 makes the slider fill the space between the small and large
        // A.
        ctrl.addView(slider, new LinearLayout.LayoutParams(0, -2, 1f));
        MarkText bigA = Ui.text(a, "A", 24f, R.color.on_surface_muted, 700);
        ctrl.addView(bigA);
        LinearLayout sliderCard = Ui.card(a);
        sliderCard.setPadding(Ui.dp(a, 16), Ui.dp(a, 8), Ui.dp(a, 16), Ui.dp(a, 8));
        sliderCard.addView(ctrl);
        c.addView(sliderCard, Ui.mlp(a, 10));

        // Preview repaints the instant the slider moves; the size is only saved on lift.
        Runnable paint = () -> {
            // The cast cannot drop a fraction because the step size of 1 keeps the value whole.
            int i = (int) slider.getValue();
            float f = scales[i];
            // The base sizes match those used when the views were created, so the preview scales
            // from the same starting point. For example, Large (1.1) makes the heading 22 and the
            // body 16.5.
            pH.setTextSize(20f * f); pB.setTextSize(15f * f);
            pLbl.setTextSize(11f * f); demo.setTextSize(15f * f);
            demo.setText(labels[i]);
        };
        // Runs once up front so the preview already reflects the saved size before the user
        // touches the slider.
        paint.run();
        Slider.OnSliderTouchListener letGo = new Slider.OnSliderTouchListener() {
            @Override public void onStartTrackingTouch(Slider sl) { }
            @Override public void onStopTrackingTouch(Slider sl) {
                // Stores the zoom percentage, not the scale. For example, index 2 saves 115, which
                // the read above maps back to index 2 next time.
                prefs.sp.edit().putInt("text_zoom", zooms[(int) sl.getValue()]).apply();
                Toast.makeText(s.c, "Saved", Toast.LENGTH_SHORT).show();
            }
        };
        // This listener fires on every value change, so the preview follows the thumb while it
        // drags. Saving waits for the touch listener.
        slider.addOnChangeListener((sl, value, fromUser) -> paint.run());
        slider.addOnSliderTouchListener(letGo);

        MarkText note = Ui.text(a, Ui.t(a, "Applies to the app's screens and to pages opened inside the app.",
                        "एपका स्क्रिन र भित्र खोलिने पेज दुवैमा लागू हुन्छ।"),
                12.5f, R.color.on_surface_muted, 400);
        note.setGravity(Gravity.CENTER);
        c.addView(note, Ui.mlp(a, 14));
    }

    public static void twoFa(Screen s, LinearLayout c) {
        MainActivity a = s.c;
        s.subHeader(c, Ui.t(a, "Two-step sign-in", "दुई चरणको लगइन"),
                Ui.t(a, "Even if someone learns your password, they can't sign in without your phone.",
                        "कसैले पासवर्ड थाहा पाए पनि तपाईंको फोन बिना लगइन गर्न सक्दैन।"));

        LinearLayout card = Ui.card(a);
        // Each row holds the step number, its title, and its detail text, in that order.
        String[][] steps = {
                {"1", Ui.t(a, "Install an authenticator app", "Authenticator एप इन्स्टल गर्नुहोस्"),
                        Ui.t(a, "Google Authenticator or Microsoft Authenticator (free).",
                                "Google Authenticator वा Microsoft Authenticator (निःशुल्क)।")},
                {"2", Ui.t(a, "Open Account & security", "Account & security खोल्नुहोस्"),
                        Ui.t(a, "Sign in, then tap \"Set up two-step sign-in\".",
                                "लगइन गरेर \"Set up two-step sign-in\" थिच्नुहोस्।")},
                {"3", Ui.t(a, "Scan the QR code", "QR कोड स्क्यान गर्नुहोस्"),
                        Ui.t(a, "In the authenticator app tap +, then scan. Type the 6-digit code to confirm.",
                                "Authenticator मा + थिचेर स्क्यान गर्नुहोस्, ६ अंकको कोड हाल्नुहोस्।")},
                {"4", Ui.t(a, "Save your 8 backup codes", "८ वटा backup code सुरक्षित राख्नुहोस्"),
                        Ui.t(a, "Write them in your notebook. Each works once if you lose your phone.",
                                "कापीमा लेख्नुहोस्। फोन हराए एक पटक काम लाग्छ।")},
        };
        for (int i = 0; i < steps.length; i++) {
            LinearLayout row = Ui.row(a);
            row.setGravity(Gravity.TOP);
            row.setPadding(Ui.dp(a, 14), Ui.dp(a, 14), Ui.dp(a, 14), Ui.dp(a, 14));
            // The number sits on an accent-colored circle. When accent() is 0 the text uses the
            // dark color instead of white, presumably to keep contrast against that fill.
            MarkText num = Ui.textC(a, steps[i][0], 15f,
                    s.prefs.accent() == 0 ? ContextCompat.getColor(a, R.color.navy_dark) : 0xffffffff, 800);
            num.setGravity(Gravity.CENTER);
            // A radius of 15dp is half the 30dp box the number is given, so the background is
            // drawn as a circle.
            num.setBackground(Ui.rounded(Ui.accent(a), Ui.dp(a, 15)));
            row.addView(num, new LinearLayout.LayoutParams(Ui.dp(a, 30), Ui.dp(a, 30)));
            ViewGroup tx = Ui.column(a);
            tx.addView(Ui.text(a, steps[i][1], 15.5f, R.color.on_surface, 700));
            tx.addView(Ui.text(a, steps[i][2], 13.5f, R.color.on_surface_muted, 400), Ui.mlp(a, 2));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1);
            lp.leftMargin = Ui.dp(a, 14);
            row.addView(tx, lp);
            card.addView(row);
            // Dividers go only between rows, so none follows the last step.
            if (i < steps.length - 1) card.addView(Ui.divider(a));
        }
        c.addView(card, Ui.mlp(a, 20));

        View get = Ui.button(a, Ui.t(a, "Get Google Authenticator", "Google Authenticator लिनुहोस्"), false);
        // Opens the store listing through safeStart and then pops this page, so returning to the
        // app lands on the previous screen.
        get.setOnClickListener(v -> { a.safeStart(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.authenticator2"))); s.pop(); });
        c.addView(get, Ui.mlp(a, 18));
        View go2fa = Ui.button(a, Ui.t(a, "Open Account & security", "Account & security खोल्नुहोस्"), true);
        // Pushes the next page under the same title. That page's content comes from twofaa.
        go2fa.setOnClickListener(v -> s.push("Two-step sign-in", Pages::twofaa));
        c.addView(go2fa, Ui.mlp(a, 10));
    }

    public static LinearLayout workDonut(MainActivity a, JSONObject w, String subj, String subjKey,
                                         BiConsumer<String, String> openSubj) {
        LinearLayout c = Ui.card(a);
        c.setGravity(Gravity.CENTER_HORIZONTAL);
        c.setPadding(Ui.dp(a, 12), Ui.dp(a, 14), Ui.dp(a, 12), Ui.dp(a, 14));
        TextView sh = Ui.text(a, subj, 15f, R.color.on_surface, 700);
        sh.setSingleLine(true);
        c.addView(sh);
        // A null object gives all zeros, and optInt also returns 0 for any key that is absent, so
        // partial data still draws.
        int onTime = w != null ? w.optInt("on_time") : 0, late = w != null ? w.optInt("late") : 0,
                missing = w != null ? w.optInt("missing") : 0, pending = w != null ? w.optInt("pending") : 0;
        // Late work counts as done, and the total also includes missing and pending. For example,
        // 6 on time, 2 late, 1 missing and 1 pending gives 8 done out of 10.
        int done = onTime + late, totalHw = done + missing + pending;
        ChartView donut = new ChartView(a, 1,
                new float[]{onTime, late, missing, pending},
                new int[]{0xff16a37a, 0xffe8912b, 0xffd25b3e, 0xff8ea0ba}, null, 0);
        // With the numbers above the center reads 60%. A total of 0 shows a dash instead of
        // dividing by zero.
        donut.setCenter(totalHw > 0 ? Math.round(onTime * 100f / totalHw) + "%" : "–",
                Ui.t(a, "on time", "समयमै"));
        // The key order matches the value and color order passed to the chart, so slice index i
        // maps to the status at keys[i].
        String[] keys = {"on_time", "late", "missing", "pending"};
        // Tapping a slice opens the subject filtered to that status.
        donut.tap = (i, l) -> openSubj.accept(subjKey, keys[i]);
        c.addView(donut, new LinearLayout.LayoutParams(Ui.dp(a, 120), Ui.dp(a, 120)));
        // With the example numbers the caption reads "8/10 done · 1 missing" and uses the danger
        // color because missing is above 0.
        MarkText cap = Ui.text(a, done + "/" + totalHw + Ui.t(a, " done", " सकिएको")
                + (missing > 0 ? " · " + missing + Ui.t(a, " missing", " नगरेको") : ""),
                12f, missing > 0 ? R.color.danger : R.color.on_surface_muted, 600);
        cap.setGravity(Gravity.CENTER);
        c.addView(cap, Ui.mlp(a, 8));
        // A tap anywhere else on the card opens the subject with a null status, which means no
        // status filter.
        c.setOnClickListener(v -> openSubj.accept(subjKey, null));
        return c;
    }
}
