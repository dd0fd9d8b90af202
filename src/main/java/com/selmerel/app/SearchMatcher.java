/*
 * Filters name/path pairs one call at a time into a list the caller owns and reads afterwards.
 * Each accepted pair is stored as a String[]{name, path}.
 */
package com.selmerel.app;

import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BiConsumer;

/** Collects up to 8 entries whose name contains every query word of 3+ letters. */
public final class SearchMatcher implements BiConsumer {
    /**
     * Compared as given against the lowercased name, so an uppercase query word never matches.
     */
    private final String[] queryWords;
    private final ArrayList matches;

    public SearchMatcher(String[] queryWords, ArrayList matches) {
        this.queryWords = queryWords; this.matches = matches;
    }

    @Override
    public final void accept(Object name, Object path) {
        String text = (String) name;
        String body = text.toLowerCase(Locale.ROOT);
        int words = 0, hit = 0;
        for (String qw : queryWords) {
            // Words under three letters, "the" and "for" are ignored and don't count toward words.
            if (qw.length() < 3 || qw.equals("the") || qw.equals("for")) continue;
            words++;
            // crude stemming — drop a plural 's' — so 'triangles' still matches
            String stem = qw.endsWith("s") && qw.length() > 4 ? qw.substring(0, qw.length()-1) : qw;
            if (body.contains(stem)) hit++;
        }
        // Every counted word must hit, so a query made only of skipped words adds nothing. The cap
        // of 8 is checked before the duplicate scan.
        if (words > 0 && hit == words && matches.size() < 8) {
            // Duplicates are judged by path alone.
            for (Object e : matches) if (((String[]) e)[1].equals(path)) return;   // skip duplicates
            matches.add(new String[]{text, (String) path});
        }
    }
}
