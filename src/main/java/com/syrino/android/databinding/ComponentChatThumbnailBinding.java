/*
 * Binds a layout that is a single ThumbnailView, so rootView and messageThumbnail are the same
 * view. bind checks the root's own id and class instead of searching its children, and getRoot
 * returns that view.
 */
package com.syrino.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.syrino.android.R;
import com.syrino.android.views.ui.ThumbnailView;

/** Typed handle to the views of the layout; bind checks that they are there. */
public final class ComponentChatThumbnailBinding implements ViewBinding {
  @NonNull private final ThumbnailView rootView;
  @NonNull public final ThumbnailView messageThumbnail;

  private ComponentChatThumbnailBinding(@NonNull ThumbnailView rootView) {
    this.rootView = rootView;
    this.messageThumbnail = rootView;
  }

  @Override
  @NonNull
  public ThumbnailView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentChatThumbnailBinding bind(@NonNull View rootView) {
    int id = R.id.message_thumbnail;
    // If the root's id is not message_thumbnail or the root is not a ThumbnailView, it throws, and
    // the message names message_thumbnail.
    if (rootView.getId() != id || !(rootView instanceof ThumbnailView)) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return new ComponentChatThumbnailBinding((ThumbnailView) rootView);
  }
}
