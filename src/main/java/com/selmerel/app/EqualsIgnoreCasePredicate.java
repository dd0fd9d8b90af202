/*
 * Accepts a string equal to the stored text, ignoring case. Passing null to test() throws.
 */
package com.selmerel.app;

import java.util.function.Predicate;

final class EqualsIgnoreCasePredicate implements Predicate<String> {
    private final String text;

    EqualsIgnoreCasePredicate(String text) {
        this.text = text;
    }

    @Override
    public boolean test(String other) {
        return other.equalsIgnoreCase(this.text);
    }
}
