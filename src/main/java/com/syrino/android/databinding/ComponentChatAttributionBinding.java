/*
 * Holds the chat attribution row, a LinearLayout with an avatar image and two text views for a
 * name and a timestamp. bind finds each child by id in a fixed order and passes them to the
 * private constructor, so a caller only ever gets a binding with every field set. getRoot returns
 * the LinearLayout for adding to a parent.
 */
package com.syrino.android.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomTextView;

/** Typed handle to the views of the layout; bind checks that they are there. */
public final class ComponentChatAttributionBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final AsyncRoundedImageView avatarImage;
  @NonNull public final CustomTextView nameText;
  @NonNull public final CustomTextView timestampText;

  private ComponentChatAttributionBinding(@NonNull LinearLayout rootView,
      @NonNull AsyncRoundedImageView avatarImage, @NonNull CustomTextView nameText,
      @NonNull CustomTextView timestampText) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.nameText = nameText;
    this.timestampText = timestampText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentChatAttributionBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump past the return to the shared error path, with
    // id still set to the id that was not found; for example, a missing name_text leaves id at
    // R.id.name_text, and the message names that resource.
    missingId: {
      id = R.id.avatar_image;
      AsyncRoundedImageView avatarImage = rootView.findViewById(id);
      if (avatarImage == null) {
        break missingId;
      }
      id = R.id.name_text;
      CustomTextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }
      id = R.id.timestamp_text;
      CustomTextView timestampText = rootView.findViewById(id);
      if (timestampText == null) {
        break missingId;
      }
      // The root is cast without a check, so a root of another view type throws ClassCastException
      // here instead of the missing-view error.
      return new ComponentChatAttributionBinding((LinearLayout) rootView, avatarImage, nameText,
          timestampText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
