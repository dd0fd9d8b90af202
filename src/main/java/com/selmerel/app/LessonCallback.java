/*
 * Builds a lesson screen from the JSON passed to got(), appending views to the given LinearLayout
 * in a fixed top-to-bottom order: an optional separate audio player, the main stream player,
 * title, description, images, notes, practice questions and a footer. For student accounts it also
 * starts a repeating LessonTask that adds up focused watch time in an array it shares with a
 * Runnable that posts it to the lesson's watch endpoint.
 */
package com.selmerel.app;

import androidx.core.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.thefeenclasses.app.R;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * url is the lesson page address and becomes the base of every watch endpoint built below; variant
 * is passed unchanged to the player, picture and notes helpers.
 */
public final class LessonCallback implements VirtualClass.Got {
    public final Screen screen;
    public final LinearLayout layout;
    public final String url;
    public final int variant;

    public LessonCallback(Screen screen, LinearLayout layout, String url, int variant) {
        this.screen = screen;
        this.layout = layout;
        this.url = url;
        this.variant = variant;
    }

    @Override public void got(JSONObject j) {
        // Some responses wrap the lesson in an "item" object; unwrapping it lets both shapes be
        // read with the same keys.
        if (j.optJSONObject("item") != null) j = j.optJSONObject("item");
        final JSONObject it = j;
        final LinearLayout cc = layout;
        MainActivity jj = null;
                MainActivity ctx = screen.c;
                // Resets the static VirtualClass.marksLeft to 3 each time a lesson is rendered, so
                // this value is shared across screens.
                VirtualClass.marksLeft = 3;
                final String stream = it.optString("stream_url");
                // _need is true only when me() returns an object whose role is exactly "student";
                // for everyone else watchEp stays null, which turns off reporting in the main
                // player and skips the heartbeat at the end.
                final MainActivity ma = screen.a; boolean _need; jj = ma; _need = jj.me() != null && "student".equals(jj.me().optString("role"));
                final String watchEp = _need ? url + "/watch" : null;
                // Audio: the audio item's stream_url, or the lesson-level audio_url
                JSONObject audio = it.optJSONObject("audio");
                // When an "audio" object exists, its stream_url is used even if it is empty;
                // audio_url is read only when that object is absent.
                String audioUrl = (audio != null) ? audio.optString("stream_url") : it.optString("audio_url");
                // The separate audio section appears only for items whose kind is not "audio", and
                // only when the URL is neither empty nor the literal "null" that optString can
                // return for a JSON null.
                if (!"audio".equals(it.optString("kind")) && audioUrl != null && !audioUrl.isEmpty() && !"null".equals(audioUrl)) {
                    // A missing item_id gives 0, which keeps audPage equal to url and leaves
                    // audWatchEp null, so that audio is played without progress reporting.
                    int aItem = (audio != null) ? audio.optInt("item_id") : 0;
                    String audPage = url;
                    // Swaps the last path segment after /item/, for example ".../item/abc" with
                    // aItem 42 becomes ".../item/42"; a url that does not end this way is left
                    // unchanged.
                    if (aItem > 0) audPage = url.replaceAll("/item/[^/]+$", "/item/" + aItem);
                    cc.addView(Ui.sectionLabel(ctx,
                            Ui.t(ctx, "Listen audio", "अडियो सुन्नुहोस्")), Ui.mlp(ctx, 10));
                    // Mark progress only when reporting is enabled (watchEp!=null) and we know the audio item id
                    String audWatchEp = (_need && aItem > 0) ? audPage + "/watch" : null;
                    // The audio player always starts at position 0; only the main player below
                    // resumes from resume_sec.
                    View av = VirtualClass.player(ctx, audioUrl, true, variant, it.optString("watermark"), 0, audWatchEp, audPage);
                    ((LinearLayout.LayoutParams) av.getLayoutParams()).topMargin = Ui.dp(ctx, 6);
                    cc.addView(av);
                    cc.addView(Ui.sectionLabel(ctx,
                            Ui.t(ctx, "Watch video", "भिडियो हेर्नुहोस्")), Ui.mlp(ctx, 16));
                }
                // With resume_sec 90 the player is asked to start at 90000; a missing value starts
                // it at 0.
                if (!stream.isEmpty() && !"null".equals(stream)) {
                    // resume_sec is in seconds; the player takes milliseconds.
                    View lv = VirtualClass.player(ctx, stream, "audio".equals(it.optString("kind")), variant, it.optString("watermark"), it.optInt("resume_sec", 0) * 1000, watchEp, url);
                    ((LinearLayout.LayoutParams) lv.getLayoutParams()).topMargin = Ui.dp(ctx, 10);
                    cc.addView(lv);
                }

                // Remember the lesson title for the current page (at most 120 chars).
                String ltl = it.optString("title");
                // The title is stored only while Ui.curPage is non-null, so nothing is recorded
                // when no page is current.
                if (Ui.curPage != null && ltl != null && !ltl.isEmpty() && !"null".equals(ltl))
                    Ui.curTitle = ltl.length() > 120 ? ltl.substring(0, 120) : ltl;
                // The title view is added even when the title is empty; only the stored copy above
                // is guarded.
                TextView title = Ui.text(ctx, "", 22, R.color.on_surface, 800);
                title.setText(VirtualClass.tex(ctx, it.optString("title")));
                cc.addView(title, Ui.mlp(ctx, 14));
                String desc = it.optString("description");
                if (!desc.isEmpty() && !"null".equals(desc)) {
                    TextView dd = Ui.text(ctx, "", 15, R.color.on_surface_muted, 400);
                    dd.setText(VirtualClass.rich(ctx, VirtualClass.math(desc)));
                    cc.addView(dd, Ui.mlp(ctx, 8));
                }
                // Page images (shown above notes)
                org.json.JSONArray imgs = it.optJSONArray("images");
                // Each image is added at full width (-1) with wrap-content height (-2), in array
                // order, before the notes.
                if (imgs != null) for (int k = 0; k < imgs.length(); k++) {
                    ImageView iv = VirtualClass.picture(ctx, imgs.optString(k), variant, false);
                    LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams(-1, -2); lpi.topMargin = Ui.dp(ctx, 12);
                    cc.addView(iv, lpi);
                }
                String body = it.optString("body_html");
                if (!body.isEmpty() && !"null".equals(body)) {
                    // VirtualClass.notes adds its own views straight into cc, so its output lands
                    // between the images and the practice section.
                    VirtualClass.notes(variant, ctx, cc, body);
                }
                org.json.JSONArray practice = it.optJSONArray("practice");
                if (practice != null && practice.length() > 0) {
                    String plab = it.optString("practice_label");
                    // The default self-check label is used when practice_label is missing, empty
                    // or "null".
                    cc.addView(Ui.sectionLabel(ctx, plab.isEmpty() || "null".equals(plab)
                            ? Ui.t(ctx, "Practice (self-check, not an exam)", "अभ्यास (आफैं जाँच्ने, परीक्षा होइन)") : plab), Ui.mlp(ctx, 22));
                    for (int pi = 0; pi < practice.length(); pi++) {
                        // Entries that are not objects are skipped but numbering still uses pi, so
                        // if entry 1 is skipped the next question is labelled "3.".
                        JSONObject pq = practice.optJSONObject(pi); if (pq == null) continue;
                        LinearLayout qc = Ui.card(ctx); int pd = Ui.dp(ctx, 14); qc.setPadding(pd, pd, pd, pd);
                        TextView qt = Ui.text(ctx, "", 15.5f, R.color.on_surface, 700);
                        qt.setText(MathSpan.apply(ctx, android.text.Html.fromHtml((pi + 1) + ". " + VirtualClass.math(pq.optString("q")), 0)));
                        qc.addView(qt);
                        String qne = pq.optString("q_ne");
                        if (!qne.isEmpty() && !"null".equals(qne)) {
                            TextView qs = Ui.text(ctx, "", 14, R.color.on_surface_muted, 400);
                            qs.setText(MathSpan.apply(ctx, android.text.Html.fromHtml(VirtualClass.math(qne), 0))); qc.addView(qs, Ui.mlp(ctx, 4));
                        }
                        // A missing answer gives -1, which is passed as is to every GamesRevealClick of
                        // this question.
                        org.json.JSONArray opts = pq.optJSONArray("options"); int ans = pq.optInt("answer", -1);
                        // One explanation view per question starts hidden; it is added after the
                        // options at the bottom of the card, even when there are no options.
                        final MarkText expl = Ui.text(ctx, "", 13.5f, R.color.on_surface, 400); expl.setVisibility(View.GONE);
                        if (opts != null) {
                            // All option listeners share this array; it is filled completely
                            // during the loop, so by the time any click happens every button of
                            // the question is in it.
                            final TextView[] bts = new TextView[opts.length()];
                            final int ansF = ans; final JSONObject pqF = pq;
                            for (int oi = 0; oi < opts.length(); oi++) {
                                final int idx = oi;
                                TextView ob = Ui.text(ctx, "", 14.5f, R.color.on_surface, 600);
                                // Options are lettered from the index, so oi 0 gives "A." and oi 2
                                // gives "C.".
                                ob.setText(MathSpan.apply(ctx, android.text.Html.fromHtml((char) ('A' + oi) + ".&nbsp; " + VirtualClass.math(opts.optString(oi)), 0)));
                                ob.setBackground(Ui.rounded(ContextCompat.getColor(ctx, R.color.surface_raised), Ui.dp(ctx,12)));
                                ob.setPadding(Ui.dp(ctx,14), Ui.dp(ctx,11), Ui.dp(ctx,14), Ui.dp(ctx,11));
                                bts[oi] = ob;
                                ob.setOnTouchListener(new PressFeedbackTouch(0));
                                ob.setOnClickListener(new GamesRevealClick(bts,ansF,idx,ctx,pqF,expl));
                                qc.addView(ob, Ui.mlp(ctx, 8));
                            }
                        }
                        qc.addView(expl, Ui.mlp(ctx, 10));
                        cc.addView(qc, Ui.mlp(ctx, 10));
                    }
                }
                LinearLayout end = Ui.row(ctx); end.setGravity(Gravity.CENTER);
                end.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                ImageView logo = new ImageView(ctx); logo.setImageResource(R.drawable.brand_mark); logo.setAdjustViewBounds(true);
                end.addView(logo, new LinearLayout.LayoutParams(Ui.dp(ctx,22), Ui.dp(ctx,22)));
                TextView pv = Ui.text(ctx, Ui.t(ctx, "For BLC students only. Please don't share or record.", "BLC विद्यार्थीका लागि मात्र। सेयर वा रेकर्ड नगर्नुहोस्।"), 12.5f, R.color.on_surface_muted, 600);
                LinearLayout.LayoutParams plpP = new LinearLayout.LayoutParams(-2, -2); plpP.leftMargin = Ui.dp(ctx, 8);
                end.addView(pv, plpP);
                LinearLayout foot = Ui.column(ctx);
                foot.addView(end);

                // Legal footer (copyright, terms, disclaimer)
                LinearLayout legalCard = Ui.column(ctx);
                legalCard.setBackground(Ui.rounded(Ui.night(ctx) ? 0x1FFFC857 : 0xFFFFF6E0, Ui.dp(ctx,14)));
                int lp = Ui.dp(ctx,12); legalCard.setPadding(lp,lp,lp,lp);
                // The year is read from the device clock each time the footer is built.
                TextView cr = Ui.textC(ctx, "© " + Calendar.getInstance().get(Calendar.YEAR) + " BLC. Copying is not allowed.", 13, Ui.night(ctx) ? 0xFFFFC857 : 0xFF9A5200, 800);
                cr.setGravity(Gravity.CENTER); legalCard.addView(cr);
                TextView disc = Ui.text(ctx, "This lesson belongs to Brightpath Learning Collective (BLC). Do not copy, screenshot, record or share it.\n(यो पाठ BLC को हो। यसलाई सार्न, स्क्रिनसट लिन, रेकर्ड गर्न वा सेयर गर्न पाइँदैन।)", 12, R.color.on_surface_muted, 400);
                disc.setGravity(Gravity.CENTER); legalCard.addView(disc, Ui.mlp(ctx,4));
                TextView tu = Ui.textC(ctx, "Terms of use (प्रयोगका नियम) ›", 12.5f, Ui.accent(ctx), 800);
                tu.setGravity(Gravity.CENTER); tu.setPadding(0, Ui.dp(ctx,8), 0, Ui.dp(ctx,2));
                tu.setOnClickListener(new ActionClickListener(16, ctx));
                legalCard.addView(tu, Ui.mlp(ctx,2));
                LinearLayout.LayoutParams glp = Ui.mlp(ctx, 6); foot.addView(legalCard, glp);
                // The footer goes last in cc, after the practice cards.
                foot.setPadding(0, 0, 0, Ui.dp(ctx, 8)); cc.addView(foot, Ui.mlp(ctx, 22));

                // Attendance heartbeat: while this lesson is shown and focused, report watch time
                // to the watch endpoint. Only for students (watchEp != null).
                if (watchEp != null) {
                    // Ticks every 5s while attached and credits focused real time.
                    final long[] watchSec = new long[]{0L, 0L};
                    // Used only for the first post; LessonTask reschedules itself with its own 5
                    // second delay.
                    long WATCH_TICK_MS = 5000L;
                    final String wep = watchEp;
                    // Posts the gathered focused seconds to the watch endpoint and starts a new count.
                    final Runnable send = () -> {
                        long sec = watchSec[0] / 1000;
                        if (sec < 1) return;
                        watchSec[0] -= sec * 1000;
                        try { Net.postJson(wep, new JSONObject().put("seconds", sec), r -> { }); } catch (Exception ignored) { }
                    };
                    final Runnable[] tick = new Runnable[1];
                    tick[0] = new LessonTask(cc, watchSec, send);
                    // send is handed to the attach watcher as well as to the tick.
                    cc.addOnAttachStateChangeListener(new GamesShellListener(1, send));
                    // The first tick only records a timestamp, because watchSec[1] is still 0, so
                    // counting begins from the second tick.
                    cc.postDelayed(tick[0], WATCH_TICK_MS);
                }
    }
}
