package com.mivitra.taxi.library.util;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

/**
 * Searches over lists with a Predicate.
 */
public class IterableUtil {

    /**
     * The first element that matches, or an absent Optional when none does.
     */
    public static <T> Optional<T> tryFind(Iterable<T> iterable, Predicate<? super T> predicate) {
        return Iterables.tryFind(iterable, predicate);
    }

    /**
     * True when at least one element matches.
     */
    public static <T> boolean any(Iterable<T> iterable, Predicate<? super T> predicate) {
        return Iterables.any(iterable, predicate);
    }
}
