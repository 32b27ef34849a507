/*
 * Binds a conversation list row, a LinearLayout holding an avatar, title, content and timestamp
 * texts, and an indicator badge. bind finds the five children in order and returns a binding only
 * when all of them exist. getRoot hands back the row itself.
 */
package com.syrino.android.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.IndicatorBadgeView;

/**
 * Typed handles to the conversation list row layout; a missing view is named in the error.
 */
public final class ComponentChatListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AsyncRoundedImageView avatarImage;

  @NonNull
  public final CustomTextView titleText;

  @NonNull
  public final CustomTextView contentText;

  @NonNull
  public final CustomTextView timestampText;

  @NonNull
  public final IndicatorBadgeView indicatorBadge;

  private ComponentChatListItemBinding(@NonNull LinearLayout rootView,
      @NonNull AsyncRoundedImageView avatarImage, @NonNull CustomTextView titleText,
      @NonNull CustomTextView contentText, @NonNull CustomTextView timestampText,
      @NonNull IndicatorBadgeView indicatorBadge) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.titleText = titleText;
    this.contentText = contentText;
    this.timestampText = timestampText;
    this.indicatorBadge = indicatorBadge;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentChatListItemBinding bind(@NonNull View rootView) {
    int id = R.id.avatar_image;
    AsyncRoundedImageView avatarImage = rootView.findViewById(id);
    // The locals start as null so they are definitely assigned before the condition assigns them
    // one at a time.
    CustomTextView titleText = null, contentText = null, timestampText = null;
    IndicatorBadgeView indicatorBadge = null;
    // Each clause sets id just before its lookup, and && stops at the first null, so id names the
    // first missing view. For example, with no content_text the chain stops at the third clause,
    // the lookups after it never run, and the error names content_text. A missing avatar leaves id
    // at avatar_image, which was set before the first lookup.
    if (avatarImage != null && (titleText = rootView.findViewById(id = R.id.title_text)) != null
        && (contentText = rootView.findViewById(id = R.id.content_text)) != null
        && (timestampText = rootView.findViewById(id = R.id.timestamp_text)) != null
        && (indicatorBadge = rootView.findViewById(id = R.id.indicator_badge)) != null) {
      return new ComponentChatListItemBinding((LinearLayout) rootView, avatarImage, titleText,
          contentText, timestampText, indicatorBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
