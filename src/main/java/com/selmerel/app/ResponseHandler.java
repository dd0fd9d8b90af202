/*
 * Handles the JSON replies of network calls, implementing Net.Result so that one class serves four
 * different requests. Each constructor stores its own views and callbacks in the shared fields
 * first, second, target and third, and fixes kind to match. When the reply arrives, done switches
 * on kind and casts those fields back to the types that constructor stored. The replies are:
 * starting an activity, filling the home dashboard, loading groups into a row, and posting a
 * discussion message.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance runs exactly one handler, so the meaning of the four generic fields depends on
 * which constructor built it; reading a field under another kind would fail its cast.
 */
public final class ResponseHandler implements Net.Result {
    // Selects which of the response handlers below this instance runs; set by the constructor.
    public final int kind;
    /**
     * Holds the Screen for kinds 0, 2 and 3, and the charts layout for kind 1.
     */
    public final Object first;
    /**
     * Holds the resumed flag array (kind 0), the HomeScreen (kind 1), the row layout (kind 2) or
     * the message text (kind 3).
     */
    public final Object second;
    /**
     * Holds the MainActivity for kinds 0, 1 and 3, but the body layout for kind 2.
     */
    public final KeyEvent.Callback target;
    /**
     * Holds the start button (kind 0), the body layout (kind 1), the onChanged callback (kind 2)
     * or the post button (kind 3).
     */
    public final Object third;

    /**
     * Used for loading groups: body is removed from row whatever the reply, and onChanged runs
     * only on success.
     */
    public ResponseHandler(LinearLayout row, LinearLayout body, Runnable onChanged, Screen screen) {
        this.kind = 2;
        this.first = screen;
        this.second = row;
        this.target = body;
        this.third = onChanged;
    }

    /**
     * Used to fill the home dashboard: charts receive the report charts and body receives the two
     * list cards.
     */
    public ResponseHandler(MainActivity activity, LinearLayout charts, HomeScreen homeScreen, LinearLayout body) {
        this.kind = 1;
        this.target = activity;
        this.first = charts;
        this.second = homeScreen;
        this.third = body;
    }

    /**
     * Used for a start request: resumed[0] is cleared on any non-2xx reply.
     */
    public ResponseHandler(Screen screen, boolean[] resumed, MainActivity activity, MaterialButton btn) {
        this.kind = 0;
        this.first = screen;
        this.second = resumed;
        this.target = activity;
        this.third = btn;
    }

    /**
     * Used for posting message; the same text is copied to the clipboard if the post fails.
     */
    public ResponseHandler(MaterialButton btn, Screen screen, MainActivity activity, String message) {
        this.kind = 3;
        this.third = btn;
        this.first = screen;
        this.target = activity;
        this.second = message;
    }

    @Override // com.selmerel.app.Net.Result
    public final void done(int code, JSONObject json) {
        switch (kind) {
            case 0:
                Screen screen = (Screen) this.first;
                // Any 2xx code counts as success here, unlike the other handlers, which check for
                // specific codes.
                if (code >= 200 && code < 300) {
                    screen.refresh();
                } else {
                    ((boolean[]) this.second)[0] = false;
                    // Session errors go to checkSession, which skips the toast and leaves the
                    // button's state untouched.
                    if (code == 401 || code == 419) {
                        screen.a.checkSession(code);
                    } else {
                        MainActivity activity = (MainActivity) this.target;
                        // The server's message wins when present; for example, code 500 with null
                        // json shows the localized "Could not start" text.
                        String message = (json != null && !json.optString("message").isEmpty())
                                ? json.optString("message")
                                : Ui.t(activity,
                                        code == 409 ? "A little more reading time first." : "Could not start. Check the internet and try again.",
                                        code == 409 ? "अझै केही समय पढ्नुहोस्।" : "सुरु भएन। इन्टरनेट जाँचेर फेरि प्रयास गर्नुहोस्।");
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        // A 409 means it is too early to start, so the button stays disabled.
                        ((MaterialButton) this.third).setEnabled(code != 409);
                    }
                }
                return;
            case 1:
                // Anything but exactly 200 with a body leaves the dashboard unchanged.
                if (code == 200 && json != null) {
                    JSONObject optJSONObject = json.optJSONObject("tests");
                    JSONObject optJSONObject2 = json.optJSONObject("virtual_class");
                    LinearLayout linearLayout3 = (LinearLayout) this.first;
                    HomeScreen homeScreen = (HomeScreen) this.second;
                    MainActivity mainActivity = (MainActivity) this.target;
                    Ui.reportCharts(mainActivity, linearLayout3, json, homeScreen);
                    // A missing virtual_class object or recent array simply skips the Continue
                    // learning card.
                    JSONArray optJSONArray = optJSONObject2 == null ? null : optJSONObject2.optJSONArray("recent");
                    LinearLayout body = (LinearLayout) this.third;
                    if (optJSONArray != null && optJSONArray.length() > 0) {
                        ViewGroup groupCard = UiShortcuts.m(mainActivity, 18, body, Ui.sectionLabel(mainActivity, Ui.t(mainActivity, "Continue learning", "पढाइ जारी राख्नुहोस्")), mainActivity);
                        // Takes the first three entries in array order, not the last, unlike the
                        // scores loop below.
                        for (int i3 = 0; i3 < Math.min(3, optJSONArray.length()); i3++) {
                            JSONObject optJSONObject3 = optJSONArray.optJSONObject(i3);
                            if (optJSONObject3 != null) {
                                // A divider is added before a row only once the card already holds
                                // a child view.
                                if (groupCard.getChildCount() > 0) {
                                    groupCard.addView(Ui.divider(mainActivity));
                                }
                                String optString = optJSONObject3.optString("id");
                                // The title goes through mathText and then has anything shaped
                                // like a tag stripped, so markup never shows in the row; tapping
                                // passes the item's id to the home screen.
                                groupCard.addView(Ui.listRow(mainActivity, "video".equals(optJSONObject3.optString("kind")) ? R.drawable.ic_school : R.drawable.ic_notes, -12747815, VirtualClass.mathText(optJSONObject3.optString("title")).replaceAll("<[^>]+>", ""), optJSONObject3.optString("subject") + " · " + optJSONObject3.optString("chapter"), null, new DashboardItemClick(homeScreen, optString, 0)));
                            }
                        }
                        // The card is added only when the array was non-empty, though null entries
                        // can still leave it with no rows.
                        body.addView(groupCard, Ui.mlp(mainActivity, 6));
                    }
                    JSONArray optJSONArray2 = optJSONObject == null ? null : optJSONObject.optJSONArray("series");
                    if (optJSONArray2 != null && optJSONArray2.length() > 0) {
                        ViewGroup groupCard2 = UiShortcuts.m(mainActivity, 18, body, Ui.sectionLabel(mainActivity, Ui.t(mainActivity, "Latest scores", "पछिल्ला अंक")), mainActivity);
                        // Newest entries first, looking at no more than three of them.
                        for (int length = optJSONArray2.length() - 1, i4 = 0; length >= 0 && i4 < 3; length--, i4++) {
                            // Null entries still use up one of the three slots; with five entries,
                            // indices 4, 3 and 2 are read.
                            JSONObject optJSONObject4 = optJSONArray2.optJSONObject(length);
                            if (optJSONObject4 != null) {
                                if (groupCard2.getChildCount() > 0) {
                                    groupCard2.addView(Ui.divider(mainActivity));
                                }
                                // The icon accent uses the unclamped ratio as a rounded percent
                                // with cut-offs 80 and 50, so a ratio of 0.47 gives 47 and the
                                // lowest accent.
                                int round = (int) Math.round(Ui.ratio(optJSONObject4) * 100.0d);
                                int accent = round >= 80 ? -15293574 : round >= 50 ? -1535701 : -2991298;
                                // An empty title or the literal text "null" falls back to a
                                // localized "Test".
                                String title = (!optJSONObject4.optString("title").isEmpty() && !"null".equals(optJSONObject4.optString("title"))) ? VirtualClass.mathText(optJSONObject4.optString("title")) : Ui.t(mainActivity, "Test", "टेस्ट");
                                // The grade and its separator are appended only when a grade is
                                // present.
                                String subtitle = optJSONObject4.optString("date") + (optJSONObject4.optString("grade").isEmpty() ? "" : " · " + optJSONObject4.optString("grade"));
                                // Clamping keeps both pie slices within 0 and 1; a ratio of 1.2
                                // becomes 1.0, leaving the second slice at 0.
                                double share = Math.max(0.0d, Math.min(1.0d, Ui.ratio(optJSONObject4)));
                                int color;
                                // The mark color uses the clamped share with cut-offs 0.8 and
                                // 0.45, so the same 0.47 lands in the middle band here.
                                if (share >= 0.8d) {
                                    color = -15293574;
                                } else if (share >= 0.45d) {
                                    color = -1535701;
                                } else {
                                    color = -2991298;
                                }
                                LinearLayout marksRow = Ui.row(mainActivity);
                                marksRow.setGravity(Gravity.CENTER_VERTICAL);
                                marksRow.addView(Ui.textC(mainActivity, Ui.marks(optJSONObject4), 13.5f, color, 800));
                                // A two-slice pie: the score share in the mark color and the
                                // remainder in the raised surface color.
                                ChartView pie = new ChartView(mainActivity, 1,
                                        new float[]{(float) share, (float) (1.0d - share)},
                                        new int[]{color, ContextCompat.getColor(mainActivity, R.color.surface_raised)},
                                        new String[]{"", ""}, 0.0f);
                                // The pie is fixed at 26 by 26 dp next to the marks text.
                                ViewGroup.LayoutParams pieSize = new PagesLayoutParams(Ui.dp(mainActivity, 26.0f), Ui.dp(mainActivity, 26.0f), mainActivity, 11);
                                marksRow.addView(pie, pieSize);
                                groupCard2.addView(Ui.listRow(mainActivity, R.drawable.ic_chart, accent, title, subtitle, marksRow, new HomeScreenClick(homeScreen, 2)));
                            }
                        }
                        body.addView(groupCard2, Ui.mlp(mainActivity, 6));
                    }
                }
                return;
            case 2:
                LinearLayout linearLayout4 = (LinearLayout) this.second;
                // The loading body is removed before the result is checked, so it disappears on
                // failure too.
                linearLayout4.removeView((LinearLayout) this.target);
                if (code == 200 && json != null) {
                    // The groups are cached in a static field with the time they were fetched, and
                    // the callback runs only after both are set.
                    Ui.groups = json.optJSONArray("items");
                    Ui.groupsAt = System.currentTimeMillis();
                    ((Runnable) this.third).run();
                } else {
                    // On failure Ui.fail gets the row, the screen and the code.
                    Ui.fail((Screen) this.first, linearLayout4, code);
                }
                return;
            case 3:
                // The button is enabled again first, so every outcome allows another attempt.
                String str = (String) this.second;
                ((MaterialButton) this.third).setEnabled(true);
                Screen screen2 = (Screen) this.first;
                MainActivity mainActivity2 = (MainActivity) this.target;
                // Both 200 and 201 count as posted; the screen then leaves through goBack.
                if (code == 200 || code == 201) {
                    screen2.a.snack(Ui.t(mainActivity2, "Posted ✓ Your class will see it in Discussion.", "पठाइयो ✓ कक्षाले छलफलमा देख्छ।"));
                    screen2.a.goBack();
                    return;
                }
                // Posting failed: copy the text so it can be pasted in Discussion by hand.
                try {
                    ((ClipboardManager) mainActivity2.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("tip", str));
                } catch (Exception e) {
                }
                // The copied notice and the jump to the messages page follow even when the
                // clipboard call threw, since the catch ignores the error.
                screen2.a.snack(Ui.t(mainActivity2, "Copied. Paste it in Discussion.", "कपी भयो। छलफलमा पेस्ट गर्नुहोस्।"));
                screen2.a.openPage("p:messages");
                return;
            // Only kinds 0 to 3 are set by the constructors, so this branch does nothing.
            default:
                return;
        }
    }
}
