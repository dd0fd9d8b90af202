/*
 * Receives network replies and renders progress-related content into a layout, with the job chosen
 * by which constructor was used: the argument order alone decides the kind. Kind 0 draws the
 * progress page and caches the payload in static Pages fields. Kind 1 adds a self-test history
 * list, and kind 2 adds a list of earlier posts with delete actions. The list kinds add nothing on
 * any failure or empty result, while kind 0 shows an explaining card only when nothing is cached.
 */
package com.selmerel.app;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProgressResult implements Net.Result {
    /**
     * Fixed per instance by the constructor and used by done() to pick a branch.
     */
    public final int kind;
    public final LinearLayout container;
    public final MainActivity activity;
    public final Screen screen;

    /**
     * The order container, activity, screen selects kind 2, the list of earlier posts.
     */
    public ProgressResult(LinearLayout container, MainActivity activity, Screen screen) {
        this.kind = 2;
        this.container = container;
        this.activity = activity;
        this.screen = screen;
    }

    /**
     * The order screen, layout, activity selects kind 1, the self-test history.
     */
    public ProgressResult(Screen screen, LinearLayout floor, MainActivity activity) {
        this.kind = 1;
        this.screen = screen;
        this.container = floor;
        this.activity = activity;
    }

    /**
     * The order container, screen, activity selects kind 0, the progress page.
     */
    public ProgressResult(LinearLayout container, Screen screen, MainActivity activity) {
        this.kind = 0;
        this.container = container;
        this.screen = screen;
        this.activity = activity;
    }

    @Override
    public final void done(int code, JSONObject payload) {
        switch (kind) {
            case 0 -> {
                LinearLayout container = this.container;
                // A detached container is skipped only when a cached copy exists. Without a cache
                // the reply is still processed.
                if (!container.isAttachedToWindow() && Pages.progressCache != null) {
                    return;
                }
                Screen screen = this.screen;
                if (code == 200 && payload != null) {
                    // A successful reply replaces the cache and its timestamp before the container
                    // is emptied and filled again.
                    Pages.progressCache = payload;
                    Pages.progressAt = System.currentTimeMillis();
                    container.removeAllViews();
                    Pages.fillProgress(screen, container, payload);
                    return;
                }
                // On failure, content drawn from an existing cache is left untouched. The error
                // card appears only when there is nothing cached.
                if (Pages.progressCache == null) {
                    container.removeAllViews();
                    MainActivity actref = this.activity;
                    LinearLayout card = Ui.card(actref);
                    card.setGravity(Gravity.CENTER_HORIZONTAL);
                    card.setPadding(
                            Ui.dp(actref, 24), Ui.dp(actref, 30),
                            Ui.dp(actref, 24), Ui.dp(actref, 30)
                    );
                    card.addView(Ui.badge(
                            actref, R.drawable.ic_chart,
                            ContextCompat.getColor(actref, R.color.navy), Color.WHITE, 56
                    ));
                    // A 401 asks the user to sign in, and a 403 says the charts are for students
                    // and parents. Every other failure, including a 200 with no payload, gets the
                    // message about the internet.
                    MarkText note = Ui.text(
                            actref,
                            code == 401 ? Ui.t(
                                        actref,
                                        "Sign in to see your progress.",
                                        "प्रगति हेर्न लगइन गर्नुहोस्।"
                                )
                                    : code == 403
                                    ? Ui.t(
                                        actref,
                                        "Progress charts are for students and parents.",
                                        "प्रगति चार्ट विद्यार्थी र अभिभावकका लागि हो।"
                                )
                                    : Ui.t(
                                        actref,
                                        "Couldn't load your progress. Check the internet and try again.",
                                        "प्रगति लोड भएन। इन्टरनेट हेरेर फेरि प्रयास गर्नुहोस्।"
                                ),
                            14.5f, R.color.on_surface_muted, 400
                    );
                    note.setGravity(Gravity.CENTER);
                    card.addView(note, Ui.mlp(actref, 14));
                    // Only the 401 case adds a button, which opens the sign-in page.
                    if (code == 401) {
                        View signIn = Ui.button(
                                actref,
                                Ui.t(actref, "Sign in", "लगइन"),
                                true
                        );
                        signIn.setOnClickListener(
                                v -> screen.a.openSignIn()
                        );
                        card.addView(signIn, Ui.mlp(actref, 16));
                    }
                    container.addView(card, Ui.mlp(actref, 16));
                }
            }
            case 1 -> {
                // Anything other than a 200 carrying a non-empty items array adds nothing at all.
                JSONArray items = code == 200 && payload != null
                        ? payload.optJSONArray("items") : null;
                if (items == null || items.length() == 0) {
                    return;
                }
                MainActivity actref = this.activity;
                MarkText header;
                // The "Your" heading is used when Ui.who is null and the signed-in user is absent
                // or not a parent. Otherwise the neutral heading is used.
                if (Ui.who == null
                        && (screen.a.me() == null
                        || !"parent".equals(screen.a.me().optString("role")))) {
                    header = Ui.sectionLabel(
                            actref, Ui.t(
                                    actref, "Your self-test history", "तपाईंको Self-test इतिहास"
                            )
                    );
                } else {
                    header = Ui.sectionLabel(
                            actref, Ui.t(
                                    actref, "Self-test history", "Self-test इतिहास"
                            )
                    );
                }
                LinearLayout floor = this.container;
                floor.addView(header, Ui.mlp(actref, 18));
                LinearLayout card = Ui.card(actref);
                // At most 10 rows are shown. Null entries are skipped but still count toward that
                // limit.
                int rows = Math.min(10, items.length());
                for (int i = 0; i < rows; i++) {
                    JSONObject row = items.optJSONObject(i);
                    if (row == null) {
                        continue;
                    }
                    // Dividers go only between rows, because the first row finds the card empty.
                    if (card.getChildCount() > 0) {
                        card.addView(Ui.divider(actref));
                    }
                    // The total is raised to at least 1 to avoid dividing by zero, while the label
                    // still shows the raw total, such as 0/0 at 0%.
                    int total = Math.max(1, row.optInt("total")), score = row.optInt("score");
                    // For example, 7 of 9 is 77.8, which rounds to 78 and gets the amber tint. A
                    // score of 80 or more is green and below 50 is red.
                    int percent = Math.round(score * 100f / total);
                    MarkText value = Ui.text(
                            actref,
                            score + "/" + row.optInt("total"), 15f,
                            R.color.on_surface, 800
                    );
                    int tint = percent >= 80 ? 0xFF16A37A : percent >= 50 ? 0xFFE8912B : 0xFFD25B3E;
                    card.addView(
                            Ui.listRow(
                                    actref, R.drawable.ic_chart, tint,
                                    row.optString("chapter"),
                                    row.optString("subject") + " · "
                                            + row.optString("date") + " · "
                                            + percent + "%"
                                            + Ui.trend(actref, row),
                                    value, null
                            )
                    );
                }
                floor.addView(card, Ui.mlp(actref, 6));
            }
            default -> {
                JSONArray list = code == 200 && payload != null
                        ? payload.optJSONArray("items") : null;
                if (list == null || list.length() == 0) {
                    return;
                }
                MainActivity actref = this.activity;
                MarkText header = Ui.sectionLabel(
                        actref,
                        Ui.t(
                                actref, "Posted earlier", "पहिले पठाएका"
                        )
                );
                LinearLayout floor = this.container;
                floor.addView(header, Ui.mlp(actref, 16));
                LinearLayout card = Ui.card(actref);
                // Up to 15 posts are listed, and null entries are skipped but still counted.
                int rows = Math.min(15, list.length());
                for (int i = 0; i < rows; i++) {
                    JSONObject row = list.optJSONObject(i);
                    if (row == null) {
                        continue;
                    }
                    if (card.getChildCount() > 0) {
                        card.addView(Ui.divider(actref));
                    }
                    // A missing id is read as 0 by optInt.
                    int id = row.optInt("id");
                    MarkText action = Ui.textC(
                            actref,
                            Ui.t(actref, "Delete", "हटाउनुहोस्"), 13f,
                            ContextCompat.getColor(actref, R.color.danger), 700
                    );
                    action.setPadding(
                            Ui.dp(actref, 10), Ui.dp(actref, 8),
                            Ui.dp(actref, 4), Ui.dp(actref, 8)
                    );
                    // The id is captured per row, so each Delete button acts on its own post.
                    action.setOnClickListener(v -> Pages.deletePost(id, actref, screen));
                    String body = row.optString("body");
                    // Bodies longer than 120 characters are cut to 118 characters plus an
                    // ellipsis, 119 characters in all.
                    if (body.length() > 120) {
                        body = body.substring(0, 118) + "…";
                    }
                    card.addView(
                            Ui.listRow(
                                    actref, R.drawable.ic_campaign, 0xFFE8912B,
                                    row.optString("title"), body, action, null
                            )
                    );
                }
                floor.addView(card, Ui.mlp(actref, 6));
            }
        }
    }
}
