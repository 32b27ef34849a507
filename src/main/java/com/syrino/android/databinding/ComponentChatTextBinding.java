/*
 * Binds a layout that is a single CustomTextView for a message's text, so rootView and messageText
 * are the same view. bind checks the root's own id and class instead of searching its children,
 * and getRoot returns it.
 */
package com.syrino.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomTextView;

/** Typed handle to the views of the layout; bind checks that they are there. */
public final class ComponentChatTextBinding implements ViewBinding {
  @NonNull private final CustomTextView rootView;
  @NonNull public final CustomTextView messageText;

  private ComponentChatTextBinding(@NonNull CustomTextView rootView) {
    this.rootView = rootView;
    this.messageText = rootView;
  }

  @Override
  @NonNull
  public CustomTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentChatTextBinding bind(@NonNull View rootView) {
    int id = R.id.message_text;
    // If the root's id is not message_text or the root is not a CustomTextView, it throws, and the
    // message names message_text.
    if (rootView.getId() != id || !(rootView instanceof CustomTextView)) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return new ComponentChatTextBinding((CustomTextView) rootView);
  }
}
