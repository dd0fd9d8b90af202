/*
 * Accepts text containing "fee" in any letter case, or the Nepali word शुल्क.
 */
package com.selmerel.app;

import java.util.Locale;
import java.util.function.Predicate;

final class FeeTextPredicate implements Predicate<String> {
    @Override
    public boolean test(String value) {
        return value.toLowerCase(Locale.ROOT).contains("fee") || value.contains("शुल्क");
    }
}
