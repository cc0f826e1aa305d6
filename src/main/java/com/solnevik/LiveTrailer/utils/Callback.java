/*
 * Generic one-method function type: call takes a value of type E and returns a T.
 */
package com.solnevik.LiveTrailer.utils;

public interface Callback<T, E> {
    T call(E value);
}
