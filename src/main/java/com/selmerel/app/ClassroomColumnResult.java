/*
 * Handles an HTTP reply for one column, first removing that column's loading spinner; kind chooses
 * which screen to build. Kind 0 builds the student picker from a "students" array: optional class
 * filter chips, a card that shows the picked name, a pick button and a new-round link. These share
 * a one-element filter holder and the round state kept in Classroom. Any other kind lists payments
 * from an "items" array under a yearly-total header. In both modes a non-200 status, a null body
 * or an empty array shows an empty-state message instead.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final /* synthetic */ class ClassroomColumnResult implements Net.Result {
    // 0: student picker, otherwise: payment history
    public final /* synthetic */ int kind;
    public final /* synthetic */ LinearLayout column;
    public final /* synthetic */ LinearLayout spinner;
    public final /* synthetic */ MainActivity activity;

    public /* synthetic */ ClassroomColumnResult(LinearLayout column, LinearLayout spinner, MainActivity activity, int kind) {
        this.kind = kind;
        this.column = column;
        this.spinner = spinner;
        this.activity = activity;
    }

    @Override
    public final void done(int i, JSONObject jSONObject) {
        switch (this.kind) {
            case 0:
                ViewGroup viewGroup = this.column;
                viewGroup.removeView(this.spinner);
                // Any status other than 200, or a null body, is handled the same way as an empty
                // list.
                JSONArray optJSONArray = (i != 200 || jSONObject == null) ? null : jSONObject.optJSONArray("students");
                MainActivity mainActivity = this.activity;
                if (optJSONArray == null || optJSONArray.length() == 0) {
                    viewGroup.addView(Ui.empty(R.drawable.ic_groups, mainActivity, Ui.t(mainActivity, "No students in this group yet.", "यो समूहमा अहिले विद्यार्थी छैनन्।")));
                    break;
                } else {
                    // The asked list is kept per group. Switching to another group clears it,
                    // while reloading the same group keeps the current round.
                    if (Classroom.askedFor != Ui.group) {
                        Classroom.asked.clear();
                        Classroom.askedFor = Ui.group;
                    }
                    ArrayList arrayList = new ArrayList();
                    ArrayList arrayList2 = new ArrayList();
                    int i2 = 0;
                    while (i2 < optJSONArray.length()) {
                        JSONObject optJSONObject = optJSONArray.optJSONObject(i2);
                        if (optJSONObject != null) {
                            String cls = Ui.cls(optJSONObject);
                            // Each student is kept as {name, class, status}, with the class taken
                            // from Ui.cls.
                            arrayList.add(new String[]{optJSONObject.optString("name"), cls, optJSONObject.optString("status")});
                            // Collects distinct, non-empty class names, which are sorted next to
                            // fix the chip order.
                            if (!cls.isEmpty() && !arrayList2.contains(cls)) {
                                arrayList2.add(cls);
                            }
                        }
                        i2++;
                    }
                    Collections.sort(arrayList2);
                    // A one-element array holds the selected class filter so the listeners can
                    // change it; "" means everyone.
                    String[] strArr = {""};
                    // Chips appear only when students span more than one class; otherwise the
                    // filter stays "".
                    if (arrayList2.size() > 1) {
                        LinearLayout row = Ui.row(mainActivity);
                        ArrayList arrayList3 = new ArrayList();
                        ArrayList arrayList4 = new ArrayList();
                        // The leading "" is the Everyone chip, created selected (last argument
                        // true) to match the holder's starting value.
                        arrayList4.add("");
                        arrayList4.addAll(arrayList2);
                        Iterator it = arrayList4.iterator();
                        while (it.hasNext()) {
                            String str = (String) it.next();
                            View chip = Ui.chip(mainActivity, str.isEmpty() ? Ui.t(mainActivity, "Everyone", "सबै") : Ui.t(mainActivity, "Class ", "कक्षा ") + str, str.isEmpty());
                            // Each chip's listener gets the holder, its own value, and the full
                            // chip and value lists. Both lists are filled in the same order.
                            chip.setOnClickListener(new DialogClickListener(strArr, str, arrayList3, arrayList4, 2));
                            arrayList3.add(chip);
                            LinearLayout.LayoutParams wrapLayoutParams = Ui.wlp(mainActivity, 0);
                            wrapLayoutParams.rightMargin = Ui.dp(mainActivity, 8.0f);
                            row.addView(chip, wrapLayoutParams);
                        }
                        viewGroup.addView(row, Ui.mlp(mainActivity, 4));
                    }
                    LinearLayout card = Ui.card(mainActivity);
                    int dp = Ui.dp(mainActivity, 18.0f);
                    card.setPadding(dp, Ui.dp(mainActivity, 30.0f), dp, dp);
                    card.setGravity(Gravity.CENTER_HORIZONTAL);
                    // The large text starts as "?" and the subtitle below starts empty; both are
                    // handed to the listeners further down.
                    MarkText textC = Ui.text(mainActivity, "?", 30.0f, R.color.on_surface, 800);
                    textC.setGravity(Gravity.CENTER);
                    card.addView(textC, new LinearLayout.LayoutParams(-1, -2));
                    MarkText textC2 = Ui.text(mainActivity, "", 12.5f, R.color.on_surface_muted, 600);
                    textC2.setGravity(Gravity.CENTER);
                    card.addView(textC2, new TestLayoutParams(-2, 9, mainActivity));
                    MaterialButton button = Ui.button(mainActivity, Ui.t(mainActivity, "Pick a student", "विद्यार्थी छान्नुहोस्"), true);
                    card.addView(button, Ui.mlp(mainActivity, 18));
                    MarkText textC3 = Ui.textC(mainActivity, Ui.t(mainActivity, "Start a new round", "नयाँ पालो सुरु"), 13.5f, Ui.accentText(mainActivity), 700);
                    textC3.setPadding(0, Ui.dp(mainActivity, 12.0f), 0, 0);
                    card.addView(textC3);
                    viewGroup.addView(card, Ui.mlp(mainActivity, 10));
                    TaskRunnable showRound = new TaskRunnable(arrayList, strArr, textC2, mainActivity);
                    // Runs once immediately so the subtitle is set before any click. The same
                    // instance is then shared by the new-round link and the pick button.
                    showRound.run();
                    textC3.setOnClickListener(new AuthClickHandler(textC, 2, showRound));
                    button.setOnClickListener(new AuthSharedClicks(arrayList, strArr, button, mainActivity, textC, showRound));
                    break;
                }
            default:
                ViewGroup viewGroup2 = this.column;
                viewGroup2.removeView(this.spinner);
                // Payment mode reads "items" under the same status and null-body rule as the
                // picker.
                JSONArray optJSONArray2 = (i != 200 || jSONObject == null) ? null : jSONObject.optJSONArray("items");
                MainActivity mainActivity2 = this.activity;
                if (optJSONArray2 == null || optJSONArray2.length() == 0) {
                    viewGroup2.addView(Ui.empty(R.drawable.ic_calendar, mainActivity2, Ui.t(mainActivity2, "No payments recorded yet. The ORBIT office adds each payment here with its date.", "अहिलेसम्म भुक्तानी लेखिएको छैन। ORBIT अफिसले हरेक भुक्तानी मितिसहित यहाँ राख्छ।")));
                    break;
                } else {
                    LinearLayout column = Ui.column(mainActivity2);
                    column.setBackground(Ui.gradient(new int[]{-15853010, -15061688, -14005126}, Ui.dp(mainActivity2, 22.0f), GradientDrawable.Orientation.TL_BR));
                    int dp2 = Ui.dp(mainActivity2, 18.0f);
                    column.setPadding(dp2, dp2, dp2, dp2);
                    column.addView(Ui.textC(mainActivity2, Ui.t(mainActivity2, "This year", "यो वर्ष"), 13.0f, -2827030, 600));
                    // total_year is rounded to a whole number and grouped with Locale.US, so the
                    // separator is always a comma; e.g. 12345.6 becomes "Rs 12,346".
                    column.addView(Ui.textC(mainActivity2, "Rs " + String.format(Locale.US, "%,d", Long.valueOf(Math.round(jSONObject.optDouble("total_year", 0.0)))), 28.0f, -1, 800));
                    // The first item supplies the "Last received" date, so the order of the reply
                    // decides which payment that is.
                    JSONObject optJSONObject2 = optJSONArray2.optJSONObject(0);
                    if (optJSONObject2 != null) {
                        column.addView(Ui.textC(mainActivity2, Ui.t(mainActivity2, "Last received ", "पछिल्लो ") + optJSONObject2.optString("date"), 12.5f, -539812, 700), Ui.mlp(mainActivity2, 4));
                    }
                    viewGroup2.addView(column, Ui.mlp(mainActivity2, 4));
                    LinearLayout card2 = Ui.card(mainActivity2);
                    for (int i3 = 0; i3 < optJSONArray2.length(); i3++) {
                        JSONObject optJSONObject3 = optJSONArray2.optJSONObject(i3);
                        if (optJSONObject3 != null) {
                            // A divider goes before every row except the first, judged by the
                            // card's child count; null entries add neither a row nor a divider.
                            if (card2.getChildCount() > 0) {
                                card2.addView(Ui.divider(mainActivity2));
                            }
                            String optString = optJSONObject3.optString("for_month");
                            String optString2 = optJSONObject3.optString("method");
                            String optString3 = optJSONObject3.optString("note");
                            StringBuilder sb = new StringBuilder();
                            sb.append(optJSONObject3.optString("date"));
                            // Each optional field is appended after " · " only when it is
                            // non-empty and not the literal "null". E.g. a date D with method cash
                            // and no month or note gives "D · cash". The Nepali text drops the
                            // "for " prefix.
                            sb.append(!optString.isEmpty() && !"null".equals(optString) ? " · " + Ui.t(mainActivity2, "for ", "") + optString : "");
                            sb.append(!optString2.isEmpty() && !"null".equals(optString2) ? " · " + optString2 : "");
                            sb.append((optString3.isEmpty() || "null".equals(optString3)) ? "" : " · " + optString3);
                            String sb2 = sb.toString();
                            // The amount uses the same rounding and comma grouping, and a missing
                            // amount shows as "Rs 0".
                            MarkText text = Ui.text(mainActivity2, "Rs " + String.format(Locale.US, "%,d", Long.valueOf(Math.round(optJSONObject3.optDouble("amount", 0.0)))), 15.0f, R.color.on_surface, 800);
                            card2.addView(Ui.listRow(mainActivity2, R.drawable.ic_calendar, -15293574, Ui.t(mainActivity2, "Received", "प्राप्त"), sb2, text, null));
                        }
                    }
                    viewGroup2.addView(card2, Ui.mlp(mainActivity2, 12));
                    break;
                }
        }
    }
}
