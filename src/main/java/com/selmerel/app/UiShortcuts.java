/*
 * Small pieces of code shared by many screens, each under the one name m and told apart by its
 * arguments: the trimmed text of a field, a bilingual toast, a section label added to a list with a
 * fresh card for the caller to fill, a bilingual text appended to a builder, and a weighted child.
 */
package com.selmerel.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class UiShortcuts {
    private UiShortcuts() {}

    /** The field's text without leading or trailing spaces. */
    public static String m(TextView field) {
        return field.getText().toString().trim();
    }

    /** Shows en or ne, by the app language of c, as a toast on host for the given duration. */
    public static void m(Context c, String en, String ne, Context host, int duration) {
        Toast.makeText(host, Ui.t(c, en, ne), duration).show();
    }

    /**
     * Adds label to parent with a top margin of topDp and returns a new empty card; the caller
     * fills the card and adds it below the label.
     */
    public static ViewGroup m(Context c, int topDp, LinearLayout parent, View label, Context host) {
        parent.addView(label, Ui.mlp(c, topDp));
        return Ui.card(host);
    }

    /** A builder that starts with the number. */
    public static StringBuilder m(int n) {
        return new StringBuilder().append(n);
    }

    /** Appends en or ne, by the app language, to prefix and returns the whole text. */
    public static String m(Context c, String en, String ne, StringBuilder prefix) {
        return prefix.append(Ui.t(c, en, ne)).toString();
    }

    /** Appends en or ne, by the app language, then tail, to prefix and returns the whole text. */
    public static String m(Context c, String en, String ne, StringBuilder prefix, String tail) {
        return prefix.append(Ui.t(c, en, ne)).append(tail).toString();
    }

    /** Adds child to parent with the given width, height and weight. */
    public static void m(int width, int height, float weight, LinearLayout parent, View child) {
        parent.addView(child, new LinearLayout.LayoutParams(width, height, weight));
    }
}
