package com.syrino.android.views.callbacks;

import androidx.annotation.Nullable;

import com.syrino.android.presenters.callbacks.MNAction;

/**
 * A screen asked before it is left by back; it runs onContinueBack when back may go on.
 */
@FunctionalInterface
public interface OnFragmentBackListener {
    void onBack(@Nullable MNAction onContinueBack);
}
