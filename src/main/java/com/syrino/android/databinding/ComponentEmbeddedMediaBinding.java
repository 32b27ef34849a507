package com.syrino.android.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.syrino.android.R;

/**
 * Typed handle to the embedded media layout, whose root is a FrameLayout; its component finds
 * the inner views itself.
 */
public final class ComponentEmbeddedMediaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ComponentEmbeddedMediaBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentEmbeddedMediaBinding bind(@NonNull View rootView) {
    return new ComponentEmbeddedMediaBinding((FrameLayout) rootView);
  }
}
