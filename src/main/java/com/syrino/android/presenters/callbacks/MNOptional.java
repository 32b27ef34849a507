package com.syrino.android.presenters.callbacks;

/**
 * A value that may be absent: getValue answers null when there is none.
 */
@FunctionalInterface
public interface MNOptional<T> {
    T getValue();
}
