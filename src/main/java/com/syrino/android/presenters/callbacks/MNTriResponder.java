package com.syrino.android.presenters.callbacks;

/**
 * Takes three values and answers one, as an editor action handler answers whether it consumed
 * the action.
 */
@FunctionalInterface
public interface MNTriResponder<R, A, B, C> {
    R accept(A first, B second, C third);
}
