/*
 * Collects character ranges for custom <hl> and <fmk> tags while Html parses text, so they can be
 * styled later.
 */
package com.selmerel.app;

import android.text.Editable;
import android.text.Html;

import java.util.ArrayList;

public final class MarkTagHandler implements Html.TagHandler {
    /**
     * A value below 0 means no tag of that kind is open; the caller must start both entries
     * negative, or a stray closing tag would record a range.
     */
    final int[] marks; // [hl, fmk] start offsets
    final ArrayList<int[]> fmkRanges, hlRanges;

    public MarkTagHandler(int[] marks, ArrayList<int[]> fk, ArrayList<int[]> hl) { this.marks = marks; fmkRanges = fk; hlRanges = hl; }

    @Override public void handleTag(boolean open, String tag, Editable o, org.xml.sax.XMLReader xr) {
        if ("fmk".equalsIgnoreCase(tag)) {
            // Offsets are Editable lengths, so "ab<fmk>cd</fmk>" gives {2, 4}; a second opening
            // tag before a close replaces the saved start.
            if (open) marks[1] = o.length(); else if (marks[1] >= 0) { fmkRanges.add(new int[]{marks[1], o.length()}); marks[1] = -1; }
        } else if ("hl".equalsIgnoreCase(tag)) {
            if (open) marks[0] = o.length(); else if (marks[0] >= 0) { hlRanges.add(new int[]{marks[0], o.length()}); marks[0] = -1; }
        }
    }
}
