/*
 * Binds the container layout, whose FrameLayout root is exposed both through getRoot and through
 * the container field, together with a LinearLayout and an AsyncImageView found under it. inflate
 * creates the layout and delegates to bind, which throws a NullPointerException naming the first
 * id it cannot find.
 */
package com.syrino.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncImageView;

public final class ComponentContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout componentContainer;

  /**
   * Always the same object as rootView, because bind takes this value from the root instead of
   * looking it up.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final AsyncImageView containerImage;

  private ComponentContainerBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout componentContainer, @NonNull FrameLayout container,
      @NonNull AsyncImageView containerImage) {
    this.rootView = rootView;
    this.componentContainer = componentContainer;
    this.container = container;
    this.containerImage = containerImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent without attaching, so the parent shapes the layout parameters; a
    // true attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.component_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentContainerBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    missingId: {
      id = com.syrino.millionairemob.R.id.component_container;
      LinearLayout componentContainer = rootView.findViewById(id);
      if (componentContainer == null) {
        break missingId;
      }

      // The root itself serves as the container, so no lookup or null check is needed, but a root
      // that is not a FrameLayout throws ClassCastException here.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.container_image;
      AsyncImageView containerImage = rootView.findViewById(id);
      if (containerImage == null) {
        break missingId;
      }

      return new ComponentContainerBinding((FrameLayout) rootView, componentContainer, container,
          containerImage);
    }
    // Reached only through a break, so id names whichever lookup failed: component_container or
    // container_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
