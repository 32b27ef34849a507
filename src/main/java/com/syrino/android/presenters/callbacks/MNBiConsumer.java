/*
 * A callback that takes two values and returns nothing.
 */
package com.syrino.android.presenters.callbacks;

@FunctionalInterface
public interface MNBiConsumer<A, B> {
    void accept(A first, B second);
}
