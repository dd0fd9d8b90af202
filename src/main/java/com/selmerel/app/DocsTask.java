/*
 * A single Runnable that bundles several unrelated UI and background jobs. The constructor used
 * sets $id, and run() switches on it to pick a branch that reads the six untyped slots, first
 * through sixth, with the casts matching that constructor. The branches render a fetched document
 * as HTML or page images, choose a computer move on a 64-cell board, recolor tabs and chips, show
 * a QR bitmap or its error, fetch QR bytes and post the follow-up task, refresh a calculator
 * display, and summarize a four-option status grid. Each branch depends on the slot types its
 * constructor stored, so a mismatched $id fails with ClassCastException.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public final class DocsTask implements Runnable {
    /**
     * Picks the branch in run(). Most constructors fix it, but the first one takes it from its
     * last argument.
     */
    public final int $id;
    /**
     * Each branch gives the six slots a different meaning, so a slot may only be read through the
     * cast its own branch uses.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;

    /**
     * Generic constructor, used to reach branches 3 and 5. The two View arguments go into first
     * and fourth, state2 goes into sixth and the activity into fifth.
     */
    public DocsTask(View item, Object state, Object value, View view, Object state2, MainActivity activity, int i) {
        this.$id = i;
        this.first = item;
        this.second = state;
        this.third = value;
        this.fourth = view;
        this.sixth = state2;
        this.fifth = activity;
    }

    /**
     * Builds the document branch (0). first is the container, second the placeholder removed on
     * run, third the page bitmaps, fourth a one-element holder for optional HTML, and sixth the
     * screen that is told when content is ready.
     */
    public DocsTask(LinearLayout linearLayout, LinearLayout state, ArrayList bmp, String[] state2, MainActivity activity, Screen nav, String view) {
        this.$id = 0;
        this.first = linearLayout;
        this.second = state;
        this.third = bmp;
        this.fourth = state2;
        this.fifth = activity;
        this.sixth = nav;
    }

    /**
     * Builds the fetch branch (4). url goes into first and key into second, so run() tries url
     * before key.
     */
    public DocsTask(MainActivity activity, Screen nav, MaterialButton btn, String url, String key, String name) {
        this.$id = 4;
        this.first = url;
        this.second = key;
        this.third = btn;
        this.fifth = activity;
        this.sixth = nav;
        this.fourth = name;
    }

    /**
     * Builds the move branch (1). The board array in third is changed in place once a move is
     * chosen. fourth, fifth and sixth are one-element holders that are read at index 0.
     */
    public DocsTask(boolean[] state, Games.Shell shell, int[] bx, int[] state2, Runnable[] view, Runnable[] view2) {
        this.$id = 1;
        this.first = state;
        this.second = shell;
        this.third = bx;
        this.fourth = state2;
        this.fifth = view;
        this.sixth = view2;
    }

    /**
     * Builds the highlight branch (2). third holds the tab views, first[0] the active index,
     * second the chips, and fourth the chip keys, kept parallel to the chip list.
     */
    public DocsTask(ArrayList dates, int[] state, MainActivity activity, ArrayList chips, String[] state2, String[] visits) {
        this.$id = 2;
        this.third = dates;
        this.first = state;
        this.fifth = activity;
        this.second = chips;
        this.fourth = state2;
        this.sixth = visits;
    }

    /**
     * Builds the grid branch, which run() reaches through its default case because there is no
     * case 6. first holds the option keys, fourth the current choice for each row, third the
     * row-by-option views, and sixth one color per option.
     */
    public DocsTask(String[] caches, String[] state, MarkText view, MainActivity activity, TextView[][] tv, int[] keys) {
        this.$id = 6;
        this.fourth = caches;
        this.first = state;
        this.second = view;
        this.fifth = activity;
        this.third = tv;
        this.sixth = keys;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$id) {
            case 0:
                ((LinearLayout) this.first).removeView((LinearLayout) this.second);
                ArrayList arrayList = (ArrayList) this.third;
                String[] strArr = (String[]) this.fourth;
                // A non-null HTML string in the holder takes priority, and the bitmap list is then
                // ignored.
                if (strArr[0] != null) {
                    MainActivity mainActivity = (MainActivity) this.fifth;
                    ViewGroup card = Ui.card(mainActivity);
                    TextView bodyText = Ui.text(mainActivity, "", 15.0f, R.color.on_surface, 400);
                    bodyText.setLineSpacing(0.0f, 1.35f);
                    bodyText.setText(Html.fromHtml(((String[]) this.fourth)[0], 63));
                    card.addView(bodyText);
                    ((LinearLayout) this.first).addView(card, Ui.mlp(mainActivity, 12));
                    ((Screen) this.sixth).contentReady();
                    return;
                }
                // When there is neither HTML nor any page, an error view is shown instead. Ui.t
                // chooses between the English text and its translation.
                if (arrayList.isEmpty()) {
                    MainActivity mainActivity2 = (MainActivity) this.fifth;
                    ((LinearLayout) this.first).addView(Ui.empty(R.drawable.ic_shield, mainActivity2, Ui.t(mainActivity2, "Could not open this document. Please try again.", "\u092f\u094b \u0915\u093e\u0917\u091c\u093e\u0924 \u0916\u0941\u0932\u0947\u0928\u0964 \u092b\u0947\u0930\u093f \u092a\u094d\u0930\u092f\u093e\u0938 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")), Ui.mlp(mainActivity2, 12));
                    return;
                }
                // Each page gets its own ImageView. adjustViewBounds with FIT_CENTER lets the
                // view's height follow the bitmap's aspect ratio.
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    Bitmap bmp = (Bitmap) it.next();
                    MainActivity mainActivity3 = (MainActivity) this.fifth;
                    ImageView imageView = new ImageView(mainActivity3);
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageBitmap(bmp);
                    imageView.setBackground(Ui.rounded(-1, Ui.dp(mainActivity3, 10.0f)));
                    // Clipping to the outline of the rounded background is what gives the image
                    // rounded corners.
                    imageView.setClipToOutline(true);
                    ((LinearLayout) this.first).addView(imageView, Ui.mlp(mainActivity3, 12));
                }
                ((Screen) this.sixth).contentReady();
                return;
            case 1:
                // No move is made when the flag in first[0] is set or the game is over.
                if (!((boolean[]) this.first)[0] && !((Games.Shell) this.second).over) {
                    int[] bx = (int[]) this.third;
                    // Gets the candidate moves for side -1. A cell's sign gives its side, and its
                    // magnitude indexes Ui.VAL.
                    ArrayList<int[]> aiMoves = Ui.moves(bx, -1);
                    int[] best = null;
                    if (!aiMoves.isEmpty()) {
                        // The shuffle varies play among equal scores. Only a strictly greater
                        // score replaces the current best, so the earliest of a tie wins.
                        Collections.shuffle(aiMoves);
                        best = aiMoves.get(0);
                        // Two-ply search. Each move is scored by the minimum evaluation over side
                        // 1's replies, and the move with the highest such minimum is kept.
                        int bestScore = Integer.MIN_VALUE;
                        for (int[] m : aiMoves) {
                            // The search works on clones, so bx changes only when the chosen move
                            // is applied.
                            int[] after = (int[]) bx.clone();
                            Ui.apply(after, m);
                            ArrayList<int[]> replies = Ui.moves(after, 1);
                            int worst = Integer.MAX_VALUE;
                            if (!replies.isEmpty()) {
                                Iterator<int[]> it2 = replies.iterator();
                                while (it2.hasNext()) {
                                    int[] r = it2.next();
                                    int[] t2 = (int[]) after.clone();
                                    Ui.apply(t2, r);
                                    int score = 0;
                                    // Evaluates the board from side -1's view. Each piece is worth
                                    // Ui.VAL of its magnitude, plus four times a centrality bonus
                                    // when the magnitude is 3 or less. Negative pieces add their
                                    // worth to the score and positive pieces subtract it.
                                    for (int i = 0; i < 64; i++) {
                                        int q = t2[i];
                                        if (q != 0) {
                                            int row = i / 8;
                                            int col = i % 8;
                                            // Centrality on each axis is 3 minus the distance to
                                            // the nearer middle line, so it is 0 at the edge and 3
                                            // in the middle. For example, i = 27 gives row 3 and
                                            // col 3, so center is 6 and the bonus is 24.
                                            int c = 3 - Math.min(Math.abs(3 - row), Math.abs(4 - row));
                                            int center = c + (3 - Math.min(Math.abs(3 - col), Math.abs(4 - col)));
                                            int sq = Ui.VAL[Math.abs(q)];
                                            if (Math.abs(q) <= 3) {
                                                sq += center * 4;
                                            }
                                            score += q >= 0 ? -sq : sq;
                                        }
                                    }
                                    if (score < worst) {
                                        worst = score;
                                    }
                                    // Cutoff: once a reply pushes this move to or below the best
                                    // score so far, the move cannot win and its remaining replies
                                    // are skipped. The first move is never cut, because bestScore
                                    // starts at Integer.MIN_VALUE.
                                    if (worst <= bestScore) {
                                        break;
                                    }
                                }
                            } else {
                                // If side 1 has no replies, the move scores 100000 when side 1 is
                                // in check and 0 otherwise.
                                worst = Ui.inCheck(after, 1) ? 100000 : 0;
                            }
                            if (worst > bestScore) {
                                best = m;
                                bestScore = worst;
                            }
                        }
                    }
                    // best stays null only when side -1 has no moves, and in that case nothing
                    // changes.
                    if (best != null) {
                        Ui.apply(bx, best);
                        ((int[]) this.fourth)[0] = 1;
                        ((Runnable[]) this.fifth)[0].run();
                        ((Runnable[]) this.sixth)[0].run();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                // The tab whose index equals first[0] gets the accent background and text color
                // -1. Every other tab is reset, so at most one tab is highlighted.
                for (int i2 = 0; i2 < ((ArrayList) this.third).size(); i2++) {
                    TextView textView = (TextView) ((ArrayList) this.third).get(i2);
                    boolean active = i2 == ((int[]) this.first)[0];
                    MainActivity mainActivity4 = (MainActivity) this.fifth;
                    textView.setBackground(Ui.rounded(active ? Ui.accent(mainActivity4) : ContextCompat.getColor(mainActivity4, R.color.surface), Ui.dp(mainActivity4, 18.0f)));
                    textView.setTextColor(active ? -1 : ContextCompat.getColor(mainActivity4, R.color.on_surface));
                }
                // fourth needs at least as many keys as second has chips. A chip is selected when
                // its key equals sixth[0], and a null key in fourth would throw.
                for (int i3 = 0; i3 < ((ArrayList) this.second).size(); i3++) {
                    Ui.setChipSelected((TextView) ((ArrayList) this.second).get(i3), ((String[]) this.fourth)[i3].equals(((String[]) this.sixth)[0]));
                }
                return;
            case 3:
                ((LinearLayout) this.first).removeView((LinearLayout) this.second);
                Bitmap bitmap = (Bitmap) this.third;
                ImageView imageView2 = (ImageView) this.fourth;
                MaterialButton materialButton = (MaterialButton) this.sixth;
                // With a bitmap, the image is shown and the button enabled. Without one, both are
                // hidden and a centered message takes their place.
                if (bitmap != null) {
                    imageView2.setImageBitmap(bitmap);
                    materialButton.setEnabled(true);
                    return;
                }
                imageView2.setVisibility(View.GONE);
                materialButton.setVisibility(View.GONE);
                MainActivity mainActivity5 = (MainActivity) this.fifth;
                TextView tvMsg = Ui.text(mainActivity5, Ui.t(mainActivity5, "QR could not load. Go back and open again.", "QR \u0932\u094b\u0921 \u092d\u090f\u0928\u0964 \u092b\u0930\u094d\u0915\u0947\u0930 \u092b\u0947\u0930\u093f \u0916\u094b\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"), 13.0f, R.color.on_surface_muted, 600);
                tvMsg.setGravity(Gravity.CENTER);
                ((LinearLayout) this.first).addView(tvMsg, new PagesLayoutParams(27, mainActivity5));
                return;
            case 4:
                // The fetch runs on whichever thread calls run(). The resulting bytes, which may
                // be null, are then passed to a branch-5 PagesRunnable posted through PayQr.MAIN.
                String str = (String) this.first;
                byte[] fetched = PayQr.fetch(str);
                // The key is a fallback, fetched only when the url attempt returns null and the
                // key is a different string.
                if (fetched == null && !str.equals((String) this.second)) {
                    fetched = PayQr.fetch((String) this.second);
                }
                byte[] bytes = fetched;
                PayQr.MAIN.post(new PagesRunnable((MaterialButton) this.third, bytes, (MainActivity) this.fifth, (Screen) this.sixth, (String) this.fourth, 5));
                return;
            case 5:
                SciCalc.St st = (SciCalc.St) this.second;
                ((MarkText) this.first).setText(st.e.length() == 0 ? "0" : st.e);
                ((MarkText) this.first).setTextSize(st.e.length() > 28 ? 22 : st.e.length() > 16 ? 26 : 34);
                String result = "";
                // Live preview: the expression is parsed with the current degree mode and the
                // previous answer, and any exception leaves result empty. The text size above
                // steps down with length, so a 20-character expression uses 26.
                if (st.e.length() > 0) {
                    try {
                        SciCalc.P parser = new SciCalc.P(st.e.toString(), st.deg, st.ans);
                        double value = parser.expr();
                        // Reject input the parser did not fully consume
                        if (parser.i != parser.s.length()) {
                            throw new IllegalArgumentException();
                        }
                        // After a finished evaluation (justDone) the preview is blanked anyway, so
                        // the "= " prefix only shows while typing.
                        result = (st.justDone ? "" : "= ") + Ui.fmt(value);
                    } catch (Exception e) {
                        // Incomplete or invalid expression: no preview
                    }
                }
                ((MarkText) this.third).setText(!st.justDone ? result : "");
                ((MarkText) this.fourth).setText(st.deg ? "DEG" : "RAD");
                ((TextView[][]) this.sixth)[0][1].setText(!st.deg ? "DEG" : "RAD");
                ((TextView[][]) this.sixth)[0][0].setBackground(Ui.rounded(st.second ? -1005508 : -15064267, Ui.dp((MainActivity) this.fifth, 18.0f)));
                ((TextView[][]) this.sixth)[0][0].setTextColor(st.second ? -15462390 : -4206358);
                ((TextView[][]) this.sixth)[0][2].setText(st.second ? "sin\u207b\u00b9" : "sin");
                ((TextView[][]) this.sixth)[0][3].setText(st.second ? "cos\u207b\u00b9" : "cos");
                ((TextView[][]) this.sixth)[0][4].setText(st.second ? "tan\u207b\u00b9" : "tan");
                ((TextView[][]) this.sixth)[1][0].setText(st.second ? "x\u00b3" : "x\u00b2");
                ((TextView[][]) this.sixth)[1][2].setText(st.second ? "\u221b" : "\u221a");
                ((TextView[][]) this.sixth)[1][3].setText(st.second ? "10\u02e3" : "log");
                ((TextView[][]) this.sixth)[1][4].setText(st.second ? "e\u02e3" : "ln");
                return;
            default:
                // Counts rows per option: sp, ap, lt and lv for option indices 0 to 3. un counts
                // rows that are null, not found in first, or that match an option past index 3.
                int sp = 0;
                int ap = 0;
                int lt = 0;
                int lv = 0;
                int un = 0;
                // For example, options {a,b,c,d} and rows {a,null,c,x} give sp 1, lt 1 and un 2.
                for (String str2 : (String[]) this.fourth) {
                    int q2 = str2 == null ? 4 : Arrays.asList((String[]) this.first).indexOf(str2);
                    if (q2 < 0) {
                        q2 = 4;
                    }
                    switch (q2) {
                        case 0:
                            sp++;
                            break;
                        case 1:
                            ap++;
                            break;
                        case 2:
                            lt++;
                            break;
                        case 3:
                            lv++;
                            break;
                        default:
                            un++;
                            break;
                    }
                }
                MainActivity mainActivity6 = (MainActivity) this.fifth;
                // The summary ends with the unmarked count when any row is unmarked, or with a
                // check mark when every row is marked. The text color changes to match.
                String content = Ui.t(mainActivity6, "Present ", "\u0909\u092a\u0938\u094d\u0925\u093f\u0924 ") + sp + "  \u00b7  " + Ui.t(mainActivity6, "Absent ", "\u0905\u0928\u0941\u092a\u0938\u094d\u0925\u093f\u0924 ") + ap + "  \u00b7  " + Ui.t(mainActivity6, "Late ", "\u0922\u093f\u0932\u094b ") + lt + "  \u00b7  " + Ui.t(mainActivity6, "Leave ", "\u092c\u093f\u0926\u093e ") + lv + (un > 0 ? "  \u00b7  " + Ui.t(mainActivity6, "Not marked ", "\u092c\u093e\u0901\u0915\u0940 ") + un : "  \u2713");
                ((MarkText) this.second).setText(content);
                ((MarkText) this.second).setTextColor(un > 0 ? -1535701 : -15293574);
                // third[i4][j] is row i4, option j, so first needs at least four entries. equals
                // is called on the option key, so a null row simply leaves all four of its cells
                // unselected.
                for (int i4 = 0; i4 < ((String[]) this.fourth).length; i4++) {
                    for (int j = 0; j < 4; j++) {
                        boolean selected = ((String[]) this.first)[j].equals(((String[]) this.fourth)[i4]);
                        ((TextView[][]) this.third)[i4][j].setBackground(Ui.rounded(selected ? ((int[]) this.sixth)[j] : ContextCompat.getColor(mainActivity6, R.color.surface_raised), Ui.dp(mainActivity6, 10.0f)));
                        ((TextView[][]) this.third)[i4][j].setTextColor(selected ? -1 : ContextCompat.getColor(mainActivity6, R.color.on_surface));
                    }
                }
                return;
        }
    }
}
