package com.meta.android.mpg.mix.callback;

/**
 * Represents a predicate (boolean-valued function) of one string-valued argument.
 */
public interface StringPredicate {
    /**
     * Returns whether the given string satisfies this predicate.
     */
    boolean accept(String input);
}
