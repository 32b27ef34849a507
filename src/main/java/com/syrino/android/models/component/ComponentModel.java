/*
 * Base state for components, typed by M, the subclass itself, so every setter can return (M) this
 * and calls can chain on the subclass type. Changing gone or busy marks the model dirty, while
 * markEnabled and setOnClickHandler leave the dirty flag alone. suspendedActions runs an action
 * with a depth counter raised. areEventsSuspended is true while any such action runs, nested calls
 * included.
 */
package com.syrino.android.models.component;

import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.callbacks.MNConsumer;

/**
 * The state a component renders. A dirty model is rendered and populated on the next
 * renderAndPopulate; the setters return the model so calls chain.
 */
@SuppressWarnings("unchecked")
public class ComponentModel<M> {
    /**
     * A new model starts dirty, so it is drawn on its first render.
     */
    private boolean dirty = true;
    private boolean gone = false;
    private boolean busy = false;
    private boolean enabled = true;
    private int suspendedDepth = 0;
    private MNConsumer<M> onClickHandler;

    public M markDirty() {
        dirty = true;
        return (M) this;
    }

    public M markClean() {
        dirty = false;
        return (M) this;
    }

    public boolean isDirty() {
        return dirty;
    }

    public M gone() {
        return toggleGone(true);
    }

    public M toggleGone(boolean gone) {
        this.gone = gone;
        return markDirty();
    }

    public boolean isGone() {
        return gone;
    }

    public M markBusy() {
        busy = true;
        return markDirty();
    }

    public M markIdle() {
        busy = false;
        return markDirty();
    }

    public boolean isBusy() {
        return busy;
    }

    public M markEnabled(boolean enabled) {
        this.enabled = enabled;
        return (M) this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The finally lowers the depth even when the action throws, so events do not stay suspended.
     * With two nested calls the depth goes 1, 2, 1, 0.
     */
    public M suspendedActions(MNAction action) {
        suspendedDepth++;
        try {
            action.run();
        } finally {
            suspendedDepth--;
        }
        return (M) this;
    }

    public boolean areEventsSuspended() {
        return suspendedDepth > 0;
    }

    public MNConsumer<M> getOnClickHandler() {
        return onClickHandler;
    }

    public M setOnClickHandler(MNConsumer<M> onClickHandler) {
        this.onClickHandler = onClickHandler;
        return (M) this;
    }
}
