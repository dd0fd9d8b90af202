/*
 * Builds one block of rendered markup and appends it to a parent LinearLayout when run. Kind 0
 * gives a quote box with a side bar, kind 1 gives a title row with a short accent bar, and any
 * other kind gives a table. Tables are parsed with the VirtualClass TR and TD patterns, and the
 * column count comes from the first row's cells. Tables of up to three columns are measured first;
 * if they fit the screen width less 34 dp, they are drawn as weighted LinearLayout rows, and
 * otherwise they go into a TableLayout inside a horizontal scroller with a hint line. Block and
 * cell text goes through VirtualClass.rich, and because run() adds views, it must be called where
 * the parent's view hierarchy may be changed.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import java.util.Arrays;
import java.util.regex.Matcher;

/**
 * Holds the arguments for one block. Each run() call builds new views and adds them, so running
 * the same instance twice adds the block twice.
 */
public final class BlockRunnable implements Runnable {
    /**
     * Selects the branch in run(): 0 and 1 pick the two fixed layouts, and any other value builds
     * a table.
     */
    public final int kind;
    public final LinearLayout parent;
    public final Context context;
    /**
     * Source text for the block. For tables, the rows must match VirtualClass.TR and the cells
     * must match VirtualClass.TD, whose group 2 is read as the cell content.
     */
    public final String markup;

    public BlockRunnable(int kind, Context context, LinearLayout linearLayout, String markup) {
        this.kind = kind;
        this.parent = linearLayout;
        this.context = context;
        this.markup = markup;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                LinearLayout quote = Ui.row(context);
                // The colour is chosen from Ui.night when run() executes, so the box follows the
                // day/night state at build time. The 14 dp corners are enforced by the outline
                // clipping below.
                quote.setBackground(Ui.rounded(Ui.night(context) ? 652784954 : -2336, Ui.dp(context, 14.0f)));
                View bar = new View(context);
                bar.setBackgroundColor(-1526470);
                int barW = Ui.dp(context, 4.0f);
                // A height of -1 (MATCH_PARENT) makes the 4 dp bar run the full height of the
                // quote text.
                quote.addView(bar, new LinearLayout.LayoutParams(barW, -1));
                // Clipping to the rounded background's outline trims the bar's square corners to
                // the box's curve.
                quote.setClipToOutline(true);
                MarkText text = Ui.text(context, "", 15.0f, R.color.on_surface, 400);
                text.setLineSpacing(0.0f, 1.32f);
                // The (?i) flag makes the tag removal case-insensitive, so opening and closing
                // blockquote tags with any attributes are stripped and only the inner markup is
                // rendered.
                text.setText(VirtualClass.rich(context, this.markup.replaceAll("(?is)</?blockquote[^>]*>", "")));
                text.setPadding(Ui.dp(context, 14.0f), Ui.dp(context, 12.0f), Ui.dp(context, 14.0f), Ui.dp(context, 12.0f));
                // Width 0 with weight 1 gives the text all the space left after the bar.
                quote.addView(text, new LinearLayout.LayoutParams(0, -2, 1.0f));
                LinearLayout.LayoutParams params = Ui.mlp(context, 14);
                this.parent.addView(quote, params);
                return;
            }
            case 1: {
                LinearLayout heading = Ui.row(context);
                // Vertical centering keeps the fixed 20 dp bar level with the middle of the title,
                // even when the title wraps.
                heading.setGravity(Gravity.CENTER_VERTICAL);
                View bar = new View(context);
                bar.setBackground(Ui.rounded(-1526470, Ui.dp(context, 2.0f)));
                int barW = Ui.dp(context, 4.0f);
                int barH = Ui.dp(context, 20.0f);
                heading.addView(bar, new LinearLayout.LayoutParams(barW, barH));
                TextView title = Ui.text(context, "", 18.0f, R.color.on_surface, 800);
                title.setText(VirtualClass.rich(context, this.markup.replaceAll("", "")));
                LinearLayout.LayoutParams hLayoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                hLayoutParams.leftMargin = Ui.dp(context, 10.0f);
                heading.addView(title, hLayoutParams);
                LinearLayout.LayoutParams layoutParams = Ui.mlp(context, 22);
                this.parent.addView(heading, layoutParams);
                return;
            }
            default: {
                TableLayout table = new TableLayout(context);
                boolean night = Ui.night(context);
                // columns stays 0 when no row matches. colCount and k below are clamped to at
                // least 1, so the width arrays are never empty.
                int columns = 0;
                // Only the first row's cells are counted, so a later row with more cells does not
                // raise the column count.
                Matcher headerMatcher = VirtualClass.TR.matcher(this.markup);
                if (headerMatcher.find()) {
                    Matcher headerCells = VirtualClass.TD.matcher(headerMatcher.group(1));
                    while (headerCells.find()) {
                        ++columns;
                    }
                }
                // Narrow tables are laid out as stacked rows unless their content is too wide
                boolean stacked = columns <= 3;
                int cellPadX = Ui.dp(context, 10.0f);
                int colCount = Math.max(1, columns);
                int[] widest = new int[colCount];
                // This measuring pass keeps, per column, the widest single word or drawn mark plus
                // padding on both sides and 2 dp, as that column's minimum width.
                if (stacked) {
                    // The measuring paint uses the body text size with the header's bold weight.
                    Paint paint = Ui.text(context, "", 14.5f, R.color.on_surface, 700).getPaint();
                    Matcher rowScan = VirtualClass.TR.matcher(this.markup);
                    // Measuring renders the cells; keep marksLeft as it was before
                    int savedMarks = VirtualClass.marksLeft;
                    while (rowScan.find()) {
                        Matcher cellScan = VirtualClass.TD.matcher(rowScan.group(1));
                        // Cells past colCount in a row are not measured.
                        for (int c = 0; cellScan.find() && c < colCount; ++c) {
                            String cellText = cellScan.group(2).trim();
                            CharSequence charSequence;
                            float maxWord;
                            // Cells with U+E000 contain marks drawn by replacement spans
                            if (cellText.indexOf(57344) >= 0
                                    && (charSequence = VirtualClass.rich(context, cellText)) instanceof Spanned) {
                                Spanned spanned = (Spanned) charSequence;
                                ReplacementSpan[] spans = spanned.getSpans(0, spanned.length(), ReplacementSpan.class);
                                maxWord = 0.0f;
                                for (ReplacementSpan span : spans) {
                                    // Each replacement span reports its own drawn width, so a mark
                                    // is measured as one unit.
                                    maxWord = Math.max(maxWord, span.getSize(paint, spanned, spanned.getSpanStart(span),
                                            spanned.getSpanEnd(span), null));
                                }
                            } else {
                                maxWord = 0.0f;
                            }
                            for (String word : Html.fromHtml(cellText.replaceAll("", " "), 0).toString().split("")) {
                                maxWord = Math.max(maxWord, paint.measureText(word));
                            }
                            int previous = widest[c];
                            // Example: with cellPadX at 30 px and a widest word of 95.2 px, byWord
                            // is 60 + 96 = 156. Adding 2 dp, widest[c] grows only if the result
                            // beats what earlier rows set.
                            int byWord = cellPadX * 2 + (int) Math.ceil(maxWord);
                            widest[c] = Math.max(previous, Ui.dp(context, 2.0f) + byWord);
                        }
                    }
                    // Restoring the value lets the real rendering below start from the same
                    // marksLeft that the measuring renders began with.
                    VirtualClass.marksLeft = savedMarks;
                    int sum = 0;
                    for (int c = 0; c < colCount; ++c) {
                        sum += widest[c];
                    }
                    // If the summed minimum widths exceed the screen width less 34 dp, the table
                    // switches to the scrolling layout. For example, minima of 300, 350 and 400 px
                    // total 1050, which is over 978 on a 1080 px screen where 34 dp is 102 px.
                    if (sum > context.getResources().getDisplayMetrics().widthPixels - Ui.dp(context, 34.0f)) {
                        stacked = false;
                    }
                }
                // Scrolling cells are capped at 220 dp so a long cell wraps instead of widening
                // the table. Stacked cells get their widths from weights, so they have no cap.
                int cellCap = stacked ? Integer.MAX_VALUE : Ui.dp(context, 220.0f);
                View block;
                if (stacked) {
                    LinearLayout stack = Ui.column(context);
                    int k = Math.max(1, columns);
                    float[] score = new float[k];
                    Matcher sizer = VirtualClass.TR.matcher(this.markup);
                    String[] longestWord = new String[k];
                    Arrays.fill(longestWord, "");
                    // This second scan collects, per column, the longest word of at most 18
                    // characters and a text-length score. Each cell adds its plain length, capped
                    // at 160, plus 6, so a 200-character cell adds 166 and an empty one adds 6.
                    while (sizer.find()) {
                        Matcher cells = VirtualClass.TD.matcher(sizer.group(1));
                        for (int c = 0; cells.find() && c < k; ++c) {
                            String plain = Html.fromHtml(cells.group(2).replaceAll("", ""), 0).toString();
                            for (String word : plain.split("")) {
                                if (word.length() > longestWord[c].length() && word.length() <= 18) {
                                    longestWord[c] = word;
                                }
                            }
                            score[c] += (float) (Math.min(160, plain.length()) + 6);
                        }
                    }
                    TextView probe = Ui.text(context, "", 14.5f, R.color.on_surface, 700);
                    int stackAvailable = context.getResources().getDisplayMetrics().widthPixels - Ui.dp(context, 34.0f);
                    int[] weight = new int[k];
                    float scoreSum = 0.0f;
                    int fill = 0;
                    for (int c = 0; c < k; ++c) {
                        // The Math.min keeps the index inside widest. Each weight is the larger of
                        // the measured minimum and the longest word's width.
                        int base = widest[Math.min(c, colCount - 1)];
                        int byWord = cellPadX * 2 + (int) Math.ceil(probe.getPaint().measureText(longestWord[c]));
                        weight[c] = Math.max(base, Ui.dp(context, 2.0f) + byWord);
                        fill += weight[c];
                        scoreSum += score[c];
                    }
                    // Share the spare width in proportion to each column's text length
                    if (fill < stackAvailable) {
                        int spare = stackAvailable - fill;
                        for (int c = 0; c < k; ++c) {
                            // Example: with fill at 600 px, 900 px available and scores of 40 and
                            // 20, the 300 spare pixels split as 200 and 100. When all scores are
                            // 0, each column gets an equal share. The int cast drops fractions, so
                            // a few pixels can stay unassigned.
                            weight[c] += (int) (spare * (scoreSum <= 0.0f ? 1.0f / k : score[c] / scoreSum));
                        }
                    }
                    for (int c = 0; c < k; ++c) {
                        // From here on, score holds each column's layout weight, at least 1 so no
                        // column ends up with zero weight.
                        score[c] = Math.max(1, weight[c]);
                    }
                    Matcher rowMatcher2 = VirtualClass.TR.matcher(this.markup);
                    int bodyRow = 0;
                    while (rowMatcher2.find()) {
                        LinearLayout rowView = Ui.row(context);
                        Matcher cellMatcher2 = VirtualClass.TD.matcher(rowMatcher2.group(1));
                        boolean header = false;
                        while (cellMatcher2.find()) {
                            // header keeps the value from the row's last cell, so the row colour
                            // below follows that cell.
                            header = cellMatcher2.group(1).equalsIgnoreCase("");
                            TextView cell = Ui.text(context, "", header ? 14.0f : 14.5f, R.color.on_surface, header ? 700 : 400);
                            cell.setText(VirtualClass.rich(context, cellMatcher2.group(2).trim()));
                            cell.setPadding(cellPadX, Ui.dp(context, 8.0f), cellPadX, Ui.dp(context, 8.0f));
                            float f;
                            if (rowView.getChildCount() < k) {
                                // Cells beyond k get weight 1, which is small next to these
                                // pixel-sized weights, so they receive only a thin share of the
                                // row.
                                f = score[rowView.getChildCount()];
                            } else {
                                f = 1.0f;
                            }
                            // Width 0 with these weights divides each row by the same column
                            // proportions, so rows with equal cell counts line up.
                            rowView.addView(cell, new LinearLayout.LayoutParams(0, -2, f));
                        }
                        // A row with no cells is skipped and does not advance the stripe counter.
                        if (rowView.getChildCount() == 0) continue;
                        // 48 is Gravity.TOP, so cells of different heights line up along their top
                        // edges.
                        rowView.setGravity(48);
                        // Header rows get their own tint. Body rows alternate, starting with
                        // colour 0 (transparent), because bodyRow counts only body rows.
                        rowView.setBackgroundColor(header ? (night ? 870888762 : -3636) : (bodyRow % 2 == 0 ? 0 : (night ? 352321535 : 167772160)));
                        stack.addView(rowView, new LinearLayout.LayoutParams(-1, -2));
                        if (header) continue;
                        ++bodyRow;
                    }
                    block = stack;
                    GradientDrawable stackBox = new GradientDrawable();
                    stackBox.setCornerRadius(Ui.dp(context, 12.0f));
                    stackBox.setColor(ContextCompat.getColor(context, R.color.surface));
                    // The stacked layout uses the same radius, fill and stroke as the scrolling
                    // table's frame, so both layouts share one look.
                    stackBox.setStroke(Ui.dp(context, 1.0f), night ? 872415231 : 520093696);
                    block.setBackground(stackBox);
                    block.setClipToOutline(true);
                } else {
                    Matcher rowMatcher = VirtualClass.TR.matcher(this.markup);
                    int bodyRows = 0;
                    while (rowMatcher.find()) {
                        TableRow tableRow = new TableRow(context);
                        Matcher cellMatcher = VirtualClass.TD.matcher(rowMatcher.group(1));
                        boolean header = false;
                        while (cellMatcher.find()) {
                            header = cellMatcher.group(1).equalsIgnoreCase("");
                            TextView cell = Ui.text(context, "", header ? 14.0f : 14.5f, R.color.on_surface, header ? 700 : 400);
                            cell.setText(VirtualClass.rich(context, cellMatcher.group(2).trim()));
                            // Cells holding U+E000 marks are left without the width cap.
                            if (cellMatcher.group(2).indexOf(57344) < 0) {
                                cell.setMaxWidth(cellCap);
                            }
                            cell.setPadding(cellPadX, Ui.dp(context, 8.0f), cellPadX, Ui.dp(context, 8.0f));
                            tableRow.addView(cell);
                        }
                        if (tableRow.getChildCount() == 0) continue;
                        tableRow.setBackgroundColor(header ? (night ? 870888762 : -3636) : (bodyRows % 2 == 0 ? 0 : (night ? 352321535 : 167772160)));
                        table.addView(tableRow);
                        if (header) continue;
                        ++bodyRows;
                    }
                    HorizontalScrollView scroller = new HorizontalScrollView(context);
                    scroller.setHorizontalScrollBarEnabled(true);
                    // With fill viewport on and all columns stretched, a table narrower than the
                    // scroller widens to fill it, while a wider one scrolls.
                    scroller.setFillViewport(true);
                    table.setStretchAllColumns(true);
                    scroller.addView(table);
                    GradientDrawable tableBox = new GradientDrawable();
                    tableBox.setCornerRadius(Ui.dp(context, 12.0f));
                    tableBox.setColor(ContextCompat.getColor(context, R.color.surface));
                    tableBox.setStroke(Ui.dp(context, 1.0f), night ? 872415231 : 520093696);
                    scroller.setBackground(tableBox);
                    scroller.setClipToOutline(true);
                    ViewGroup tableBlock = Ui.column(context);
                    tableBlock.addView(scroller, new LinearLayout.LayoutParams(-1, -2));
                    // Ui.t picks between the two hint texts. The hint starts hidden.
                    MarkText scrollHint = Ui.text(context, Ui.t(context, "Swipe the table sideways to see more  \u27f7", "\u0925\u092a \u0939\u0947\u0930\u094d\u0928 \u0924\u093e\u0932\u093f\u0915\u093e\u0932\u093e\u0908 \u0926\u093e\u092f\u093e\u0901-\u092c\u093e\u092f\u093e\u0901 \u0938\u093e\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d  \u27f7"), 12.0f, R.color.on_surface_muted, 600);
                    scrollHint.setVisibility(View.GONE);
                    tableBlock.addView(scrollHint, Ui.mlp(context, 4));
                    // The listener receives the table, the scroller and the hint on each layout
                    // change of the scroller, and the hint's visibility is left to it.
                    scroller.addOnLayoutChangeListener(new TableScrollListener(table, scroller, scrollHint));
                    block = tableBlock;
                }
                LinearLayout.LayoutParams params = Ui.mlp(context, 14);
                this.parent.addView(block, params);
                return;
            }
        }
    }
}
