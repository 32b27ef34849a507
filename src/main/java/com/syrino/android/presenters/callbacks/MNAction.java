/*
 * A callback that takes nothing and returns nothing.
 */
package com.syrino.android.presenters.callbacks;

@FunctionalInterface
public interface MNAction {
    void run();
}
