/*
 * A callback that takes one value and returns nothing.
 */
package com.syrino.android.presenters.callbacks;

@FunctionalInterface
public interface MNConsumer<T> {
    void accept(T value);
}
