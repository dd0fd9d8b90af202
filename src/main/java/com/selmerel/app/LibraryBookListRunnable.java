/*
 * Rebuilds a book list into the given container. It clears the container, filters the JSON array
 * by the shared subject filter and search text, and puts one row per matching book inside a single
 * card. Each row shows the title, author, class and subject, and availability. When the boolean
 * flag is set, it also shows a borrow button; books whose id is in the set show as already asked.
 * If nothing matches, an empty-state message takes the card's place.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.thefeenclasses.app.R;

import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final /* synthetic */ class LibraryBookListRunnable implements Runnable {
    public final /* synthetic */ LinearLayout f$0;
    public final /* synthetic */ MainActivity f$1;
    public final /* synthetic */ JSONArray f$2;
    public final /* synthetic */ Screen f$3;
    public final /* synthetic */ boolean f$4;
    public final /* synthetic */ HashSet f$5;

    public /* synthetic */ LibraryBookListRunnable(LinearLayout linearLayout, MainActivity mainActivity, JSONArray jSONArray, Screen screen, boolean z, HashSet hashSet) {
        this.f$0 = linearLayout;
        this.f$1 = mainActivity;
        this.f$2 = jSONArray;
        this.f$3 = screen;
        this.f$4 = z;
        this.f$5 = hashSet;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LinearLayout linearLayout = this.f$0;
        // Clearing first lets the same Runnable redraw after a search or filter change without
        // stacking old rows.
        linearLayout.removeAllViews();
        // Trimming and lower-casing with Locale.ROOT keeps matching independent of the device
        // locale.
        String lowerCase = Ui.query.trim().toLowerCase(Locale.ROOT);
        ViewGroup card = Ui.card(this.f$1);
        int i = 0;
        for (int i2 = 0; i2 < this.f$2.length(); i2++) {
            JSONObject optJSONObject = this.f$2.optJSONObject(i2);
            if (optJSONObject != null) {
                // An empty subjectFilter disables subject filtering. Otherwise the book's subject
                // must equal it exactly, case included.
                if (!Ui.subjectFilter.isEmpty() && !Ui.subjectFilter.equals(optJSONObject.optString("subject"))) {
                    continue;
                } else {
                    // The query must be a substring of title, author, subject and class joined by
                    // single spaces and lower-cased. For example, "sita maths" matches author
                    // "Sita" followed by subject "Maths".
                    if (!lowerCase.isEmpty() && !(optJSONObject.optString("title") + " " + optJSONObject.optString("author") + " " + optJSONObject.optString("subject") + " " + optJSONObject.optString("class")).toLowerCase(Locale.ROOT).contains(lowerCase)) {
                        continue;
                    }
                    // Dividers go only between rows, never before the first.
                    if (card.getChildCount() > 0) {
                        card.addView(Ui.divider(this.f$1));
                    }
                    // Counts the rows actually shown; the count decides between the card and the
                    // empty state at the end.
                    i++;
                    int optInt = optJSONObject.optInt("id");
                    boolean contains = this.f$5.contains(Integer.valueOf(optInt));
                    LinearLayout row = Ui.row(this.f$3.a);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setPadding(Ui.dp(this.f$3.a, 16.0f), Ui.dp(this.f$3.a, 12.0f), Ui.dp(this.f$3.a, 12.0f), Ui.dp(this.f$3.a, 12.0f));
                    ViewGroup column = Ui.column(this.f$3.a);
                    column.addView(Ui.text(this.f$3.a, optJSONObject.optString("title"), 15.0f, R.color.on_surface, 700));
                    StringBuilder sb = new StringBuilder();
                    String optString = optJSONObject.optString("author");
                    // An author that is empty or the literal text "null" is left out.
                    if (!optString.isEmpty() && !"null".equals(optString)) {
                        sb.append(optString);
                    }
                    String optString2 = optJSONObject.optString("class");
                    String optString3 = optJSONObject.optString("subject");
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append((optString2.isEmpty() || "null".equals(optString2)) ? "" : optString2);
                    // Class and subject are joined with " · " only when both are present. For
                    // example, class "8" and subject "Maths" give "8 · Maths", while a missing
                    // class gives just "Maths".
                    sb2.append((optString3.isEmpty() || "null".equals(optString3)) ? "" : (optString2.isEmpty() || "null".equals(optString2)) ? optString3 : " · ".concat(optString3));
                    String sb3 = sb2.toString();
                    if (!sb3.isEmpty()) {
                        if (sb.length() > 0) {
                            sb.append("\n");
                        }
                        sb.append(sb3);
                    }
                    if (sb.length() > 0) {
                        column.addView(Ui.text(this.f$3.a, sb.toString(), 12.5f, R.color.on_surface_muted, 400), Ui.mlp(this.f$3.a, 2));
                    }
                    boolean optBoolean = optJSONObject.optBoolean("available");
                    // When copies_free is absent, the count defaults to 1 for an available book
                    // and 0 otherwise. The singular "copy" is used only for exactly 1.
                    int optInt2 = optJSONObject.optInt("copies_free", optBoolean ? 1 : 0);
                    column.addView(Ui.textC(this.f$3.a, optBoolean ? Ui.t(this.f$3.a, optInt2 + (optInt2 == 1 ? " copy free" : " copies free"), optInt2 + " प्रति उपलब्ध") : Ui.t(this.f$3.a, "All copies out", "सबै प्रति बाहिर"), 12.0f, optBoolean ? -15293574 : -2991298, 700), Ui.mlp(this.f$3.a, 3));
                    row.addView(column, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    // The button is added only when the flag is set. It is enabled only for an
                    // available book not already asked for, so an asked book shows a disabled
                    // "Asked".
                    if (this.f$4) {
                        View button = Ui.button(this.f$3.a, Ui.t(this.f$3.a, contains ? "Asked" : "Borrow", contains ? "मागियो" : "लैजाने"), optBoolean && !contains);
                        button.setEnabled(optBoolean && !contains);
                        button.setOnClickListener(new DocsSharedClicks(this.f$3.a, optJSONObject, this.f$3, 5));
                        row.addView(button, new LinearLayout.LayoutParams(-2, Ui.dp(this.f$3.a, 40.0f)));
                    }
                    card.addView(row);
                }
            }
        }
        // With zero matches the empty-state view is added instead of the card, so an empty card is
        // never shown.
        if (i == 0) {
            linearLayout.addView(Ui.empty(R.drawable.ic_search, this.f$1, Ui.t(this.f$1, "No book matches that.", "त्यस्तो किताब भेटिएन।")), Ui.mlp(this.f$1, 10));
        } else {
            linearLayout.addView(card);
        }
    }
}
