/*
 * Builds a first-run onboarding screen entirely in code: a background with a slowly rotating ring,
 * a top bar of language chips and Skip, a three-page swiper, a row of page dots and a Next button.
 * Page changes flow from the pager's callback into paint, which redraws the dots and relabels the
 * button. Next, Skip and back navigation all end in finishOnboarding, which stores a completion
 * flag in shared preferences and closes the activity. Choosing a language stores it and recreates
 * the activity, so every localized string is rebuilt.
 */
package com.selmerel.app;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

/**
 * First-run onboarding: three welcome pages with a language switch, Skip and a
 * Next button. The first page shows the brand mark; the others show a gold
 * circle badge with an icon.
 */
public class OnboardingActivity extends AppCompatActivity {
    /**
     * Read for the current language when drawing the chips, written when a chip is tapped, and its
     * sp preferences receive the completion flag.
     */
    Prefs prefs;
    /**
     * Its current item decides whether Next and back move between pages or end onboarding.
     */
    ViewPager2 pager;
    /**
     * Container whose three dot views are thrown away and rebuilt on every paint call.
     */
    private LinearLayout dots;
    private MaterialButton next;
    private android.animation.ObjectAnimator spin;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        prefs = new Prefs(this);
        // The same deep navy is then applied to the navigation bar, so both system bars match the
        // screen.
        Ui.statusBar(getWindow(), getColor(R.color.navy_deep));
        // Colour the navigation bar and the bottom band of the edge-to-edge background.
        Window window = getWindow();
        int color = getColor(R.color.navy_deep);
        window.setNavigationBarColor(color);
        View content = window.getDecorView().findViewById(android.R.id.content);
        // The bottom band is recoloured only when the content view's background is an Edge.Bars
        // drawable; with any other background or no content view this step is skipped.
        Edge.Bars bars = content != null && content.getBackground() instanceof Edge.Bars
                ? (Edge.Bars) content.getBackground() : null;
        if (bars != null) {
            bars.bottomColor = color;
            // Changing the field alone does not trigger a redraw, so the drawable is invalidated
            // to show the new colour.
            bars.invalidateSelf();
        }
        build();
    }

    /** Localized headline and body of each page. */
    private String[][] pages() {
        return new String[][]{
                {Ui.t(this, "Welcome to Northwind", "Northwind मा स्वागत छ"),
                        Ui.t(this,
                                "Northwind Academy by Lakeside Learning Group: Class 1–12, BLE, SEE and NEB, with 1-to-1 attention.",
                                "Lakeside Learning Group को Northwind Academy: कक्षा १–१२, BLE, SEE र NEB, व्यक्तिगत ध्यानसहित।")},
                {Ui.t(this, "Classes, tests & notices",
                        "कक्षा, टेस्ट र सूचना"),
                        Ui.t(this,
                                "Sign in to your portal, take tests with a clear timer and autosaved answers, and never miss a notice.",
                                "पोर्टलमा लगइन गर्नुहोस्, स्पष्ट टाइमर र स्वतः सेभ हुने उत्तरसहित टेस्ट दिनुहोस्, कुनै सूचना नछुटाउनुहोस्।")},
                {Ui.t(this, "Private and secure",
                        "निजी र सुरक्षित"),
                        Ui.t(this,
                                "Lock the app with your own PIN. Screenshots are blocked on tests and results. Study tools work even offline.",
                                "आफ्नै PIN ले एप लक गर्नुहोस्। टेस्ट र नतिजामा स्क्रिनसट बन्द। पढाइका साधन अफलाइनमा पनि चल्छन्।")},
        };
    }

    void build() {
        // Ambient glow behind everything (rotating aura ring).
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundResource(R.drawable.lock_bg);
        android.view.View glow = new android.view.View(this);
        android.graphics.drawable.GradientDrawable ring = new android.graphics.drawable.GradientDrawable();
        ring.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        ring.setStroke(Ui.dp(this, 2), 0x40F0A83C);
        glow.setBackground(ring);
        FrameLayout.LayoutParams gp = new FrameLayout.LayoutParams(
                Ui.dp(this, 520), Ui.dp(this, 520), android.view.Gravity.CENTER_HORIZONTAL);
        // The 520dp ring is shifted up by 160dp, so its top part sits above the screen edge and
        // only the lower arc shows around the content.
        gp.topMargin = -Ui.dp(this, 160);
        root.addView(glow, gp);
        spin = android.animation.ObjectAnimator
                .ofFloat(glow, "rotation", 0f, 360f);
        // One full turn takes 30 seconds; with infinite repeats and the linear interpolator set
        // below, it spins at a constant speed with no pause between turns.
        spin.setDuration(30000);
        spin.setRepeatCount(android.animation.ObjectAnimator.INFINITE);

        android.view.animation.Interpolator linear = new android.view.animation.LinearInterpolator();
        spin.setInterpolator(linear);
        spin.start();

        LinearLayout root2 = Ui.column(this);
        root2.setPadding(Ui.dp(this, 24), Ui.dp(this, 20),
                Ui.dp(this, 24), Ui.dp(this, 28));

        // Top bar: language chips (left) and Skip.
        LinearLayout top = Ui.row(this);
        LinearLayout langs = Ui.row(this);
        String[][] opts = {{"en", "English"}, {"ne", "नेपाली"}};
        for (String[] o : opts) {
            // The chip whose code equals the stored language is drawn gold with dark text; the
            // other uses the glass background with white text.
            boolean active = o[0].equals(prefs.lang());
            MarkText chip = Ui.text(this, o[1], 14,
                    active ? R.color.navy_dark : R.color.white, 700);
            chip.setBackgroundResource(active ? R.drawable.chip_gold : R.drawable.chip_glass);
            chip.setPadding(Ui.dp(this, 14), Ui.dp(this, 7),
                    Ui.dp(this, 14), Ui.dp(this, 7));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = Ui.dp(this, 8);
            // Stores the chosen code, applies it as the locale, then recreates the activity,
            // because every label was built once through Ui.t and would not update otherwise.
            chip.setOnClickListener(c -> {
                prefs.setIso(o[0]);
                java.util.Locale.setDefault(new java.util.Locale(o[0]));
                recreate();
            });
            langs.addView(chip, lp);
        }
        top.addView(langs, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        MarkText skip = Ui.text(this,
                Ui.t(this, "Skip", "छोड्नुहोस्"), 15, R.color.lock_muted, 700);
        skip.setPadding(Ui.dp(this, 12), Ui.dp(this, 8),
                Ui.dp(this, 4), Ui.dp(this, 8));
        skip.setOnClickListener(c -> finishOnboarding());
        top.addView(skip);
        root2.addView(top);

        pager = new ViewPager2(this);
        pager.setAdapter(new Pages());
        // Pages shrink and fade with their distance from the centre. At position 0 the scale is 1
        // and alpha 1; at 0.5 they are 0.95 and 0.7; at ±1 they are 0.9 and 0.4.
        pager.setPageTransformer((page, position) -> {
            page.setScaleY(0.9f + (1 - Math.abs(position)) * 0.1f);
            page.setAlpha(0.4f + (1 - Math.abs(position)) * 0.6f);
        });
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        root2.addView(pager, pp);

        dots = Ui.row(this);
        dots.setGravity(android.view.Gravity.CENTER);
        root2.addView(dots, Ui.mlp(this, 8));

        next = new MaterialButton(this);
        next.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.gold)));
        next.setTextColor(getColor(R.color.navy_dark));
        next.setTextSize(16);
        next.setCornerRadius(Ui.dp(this, 30));
        next.setOnClickListener(v -> {
            Ui.tap(v);
            // Pages are 0 to 2, so on the last page the button finishes instead of advancing; the
            // 2 must stay in step with getItemCount.
            if (pager.getCurrentItem() < 2)
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            else
                finishOnboarding();
        });
        LinearLayout.LayoutParams np = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Ui.dp(this, 58));
        np.topMargin = Ui.dp(this, 22);
        root2.addView(next, np);

        // Registered only after dots and next exist, because paint uses both.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                paint(position);
            }
        });

        root.addView(root2, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        Ui.fit(getWindow(), getColor(R.color.navy_deep));
        // Draws the dots and button label for the first page right away, so they are correct
        // before any swipe.
        paint(0);
    }

    private void paint(int position) {
        // Each call makes three new dots: the active one is a gold 26dp by 8dp pill, the others
        // 8dp translucent white circles, and the 8dp radius rounds all of them.
        dots.removeAllViews();
        for (int i = 0; i < 3; i++) {
            android.view.View dot = new android.view.View(this);
            android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
            gd.setCornerRadius(Ui.dp(this, 8));
            gd.setColor(i == position ? getColor(R.color.gold) : 0x55FFFFFF);
            dot.setBackground(gd);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    Ui.dp(this, i == position ? 26 : 8), Ui.dp(this, 8));
            lp.setMargins(Ui.dp(this, 4), 0, Ui.dp(this, 4), 0);
            dots.addView(dot, lp);
        }
        // Pages 0 and 1 show Next; page 2 shows the get-started label, matching what a tap on the
        // button does there.
        next.setText(Ui.t(this,
                position < 2 ? "Next" : "Get started",
                position < 2 ? "अर्को" : "सुरु गरौँ"));
    }

    /**
     * Writes the onboarded flag with apply, so the write happens in the background while the
     * activity finishes and fades out.
     */
    private void finishOnboarding() {
        ((SharedPreferences) prefs.sp).edit().putBoolean("onboarded_v2", true).apply();
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        if (spin != null) spin.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps one page toward the start; on the first page it does not simply leave but
        // also marks onboarding as done.
        if (pager != null && pager.getCurrentItem() > 0)
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        else
            finishOnboarding();
    }

    /**
     * Supplies the three pages, each one a centred column whose contents are rebuilt on every
     * bind.
     */
    private final class Pages extends androidx.recyclerview.widget.RecyclerView.Adapter {
        @Override
        public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout col = Ui.column(OnboardingActivity.this);
            col.setGravity(android.view.Gravity.CENTER);
            // Both -1 values mean MATCH_PARENT; ViewPager2 needs every page to fill the pager.
            col.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            return new androidx.recyclerview.widget.RecyclerView.ViewHolder(col) {};
        }

        @Override
        public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder h, int pos) {
            LinearLayout col = (LinearLayout) h.itemView;
            // Holders are reused between positions, so old views are cleared before this page's
            // content is added.
            col.removeAllViews();
            // The visual: brand mark on the first page, gold badge with an icon elsewhere.
            android.widget.ImageView visual;
            if (pos == 0) {
                visual = new android.widget.ImageView(OnboardingActivity.this);
                visual.setImageResource(R.drawable.brand_mark);
                visual.setBackgroundResource(R.drawable.brand_mark_bg);
                int p = Ui.dp(OnboardingActivity.this, 18);
                visual.setPadding(p, p, p, p);
                visual.setElevation(Ui.dp(OnboardingActivity.this, 12));
                visual.setLayoutParams(new LinearLayout.LayoutParams(
                        Ui.dp(OnboardingActivity.this, 190),
                        Ui.dp(OnboardingActivity.this, 170)));
            } else {
                // Indexed by page position; slot 0 is never read because page 0 takes the brand
                // mark branch above.
                int[] icons = {0, R.drawable.ic_school, R.drawable.ic_shield};
                visual = Ui.badge(OnboardingActivity.this, icons[pos],
                        getColor(R.color.gold), getColor(R.color.navy_dark), 150);
                visual.setElevation(Ui.dp(OnboardingActivity.this, 12));
            }
            col.addView(visual);
            // pages() has one row per page, so pos 0 to 2 always finds a headline at index 0 and a
            // body at index 1.
            MarkText ttl = Ui.text(OnboardingActivity.this, pages()[pos][0], 28, R.color.white, 700);
            ttl.setGravity(android.view.Gravity.CENTER);
            col.addView(ttl, Ui.mlp(OnboardingActivity.this, 36));
            MarkText body = Ui.text(OnboardingActivity.this, pages()[pos][1], 16, R.color.lock_muted, 400);
            body.setGravity(android.view.Gravity.CENTER);
            body.setPadding(Ui.dp(OnboardingActivity.this, 8), 0,
                    Ui.dp(OnboardingActivity.this, 8), 0);
            col.addView(body, Ui.mlp(OnboardingActivity.this, 14));
            // Animate the visual in, then stagger the texts.
            Ui.pop(visual);
            Ui.stagger(col);
        }

        @Override
        public int getItemCount() {
            // Fixed at three, matching the rows of pages() and the loop and limits in paint and
            // the Next handler.
            return 3;
        }
    }

}
