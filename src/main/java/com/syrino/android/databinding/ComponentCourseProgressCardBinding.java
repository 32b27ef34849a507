/*
 * Binds the course progress card layout, exposing twenty of its views as final fields alongside
 * the LinearLayout root. inflate creates R.layout.component_course_progress_card and delegates to
 * bind. bind takes one field straight from the root and looks up the other nineteen by id, in a
 * fixed order. The first missing view ends the process with a NullPointerException naming its
 * resource, so a returned binding never holds a null field.
 */
package com.syrino.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrino.android.R;
import com.syrino.android.views.ui.AsyncRoundedImageView;
import com.syrino.android.views.ui.CustomButton;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.SpinnerView;

public final class ComponentCourseProgressCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomButton actionButton;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final LinearLayout childrenContainer;

  @NonNull
  public final View childrenDivider;

  @NonNull
  public final AsyncRoundedImageView contentImage;

  @NonNull
  public final FrameLayout contentImageLayout;

  @NonNull
  public final CustomTextView contextText;

  /**
   * Always the same object as rootView, because bind assigns it from the root instead of looking
   * it up.
   */
  @NonNull
  public final LinearLayout courseProgressComponent;

  @NonNull
  public final View divider;

  @NonNull
  public final CustomTextView emptyText;

  @NonNull
  public final ImageView expanderIcon;

  @NonNull
  public final LinearLayout expanderLayout;

  @NonNull
  public final CustomTextView expanderText;

  /**
   * Typed as plain View because bind only needs a View here, so any drawing specific to this view
   * is reached through a cast, not through this field.
   */
  @NonNull
  public final View percentagePie;

  @NonNull
  public final CustomTextView percentageText;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final SpinnerView spinner;

  @NonNull
  public final CustomTextView subtitleText;

  @NonNull
  public final CustomTextView titleText;

  @NonNull
  public final LinearLayout topLayout;

  /**
   * Private so that only bind builds instances, after confirming each of its arguments is
   * non-null.
   */
  private ComponentCourseProgressCardBinding(@NonNull LinearLayout rootView,
      @NonNull CustomButton actionButton, @NonNull RelativeLayout bottomLayout,
      @NonNull LinearLayout childrenContainer, @NonNull View childrenDivider,
      @NonNull AsyncRoundedImageView contentImage, @NonNull FrameLayout contentImageLayout,
      @NonNull CustomTextView contextText, @NonNull LinearLayout courseProgressComponent,
      @NonNull View divider, @NonNull CustomTextView emptyText, @NonNull ImageView expanderIcon,
      @NonNull LinearLayout expanderLayout, @NonNull CustomTextView expanderText,
      @NonNull View percentagePie, @NonNull CustomTextView percentageText,
      @NonNull ImageView playIcon, @NonNull SpinnerView spinner, @NonNull CustomTextView subtitleText,
      @NonNull CustomTextView titleText, @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.bottomLayout = bottomLayout;
    this.childrenContainer = childrenContainer;
    this.childrenDivider = childrenDivider;
    this.contentImage = contentImage;
    this.contentImageLayout = contentImageLayout;
    this.contextText = contextText;
    this.courseProgressComponent = courseProgressComponent;
    this.divider = divider;
    this.emptyText = emptyText;
    this.expanderIcon = expanderIcon;
    this.expanderLayout = expanderLayout;
    this.expanderText = expanderText;
    this.percentagePie = percentagePie;
    this.percentageText = percentageText;
    this.playIcon = playIcon;
    this.spinner = spinner;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentCourseProgressCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentCourseProgressCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent without attaching, so layout parameters still come from the parent
    // while this method returns the card's own root.
    View root = inflater.inflate(R.layout.component_course_progress_card, parent, false);
    // A true attachToParent requires a non-null parent, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentCourseProgressCardBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    // The nineteen lookups run in field order, and the return at the end of this block is reached
    // only if every one of them finds its view.
    missingId: {
      id = R.id.action_button;
      // findViewById matches the root itself as well as its descendants, so a child id also set on
      // the root would resolve to the root.
      CustomButton actionButton = rootView.findViewById(id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      RelativeLayout bottomLayout = rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.children_container;
      LinearLayout childrenContainer = rootView.findViewById(id);
      if (childrenContainer == null) {
        break missingId;
      }

      id = R.id.children_divider;
      View childrenDivider = rootView.findViewById(id);
      if (childrenDivider == null) {
        break missingId;
      }

      id = R.id.content_image;
      AsyncRoundedImageView contentImage = rootView.findViewById(id);
      if (contentImage == null) {
        break missingId;
      }

      id = R.id.content_image_layout;
      FrameLayout contentImageLayout = rootView.findViewById(id);
      if (contentImageLayout == null) {
        break missingId;
      }

      // This id and several below come from com.syrino.millionairemob.R while others come from
      // com.syrino.android.R. Each must match an id set in the inflated layout.
      id = com.syrino.millionairemob.R.id.context_text;
      CustomTextView contextText = rootView.findViewById(id);
      if (contextText == null) {
        break missingId;
      }

      // This cast sits partway through the block, so a root that is not a LinearLayout passes the
      // first seven lookups and then throws ClassCastException here, rather than producing the
      // missing-view message.
      LinearLayout courseProgressComponent = (LinearLayout) rootView;

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.empty_text;
      CustomTextView emptyText = rootView.findViewById(id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.expander_icon;
      ImageView expanderIcon = rootView.findViewById(id);
      if (expanderIcon == null) {
        break missingId;
      }

      id = R.id.expander_layout;
      LinearLayout expanderLayout = rootView.findViewById(id);
      if (expanderLayout == null) {
        break missingId;
      }

      id = R.id.expander_text;
      CustomTextView expanderText = rootView.findViewById(id);
      if (expanderText == null) {
        break missingId;
      }

      id = R.id.percentage_pie;
      View percentagePie = rootView.findViewById(id);
      if (percentagePie == null) {
        break missingId;
      }

      id = R.id.percentage_text;
      CustomTextView percentageText = rootView.findViewById(id);
      if (percentageText == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.play_icon;
      ImageView playIcon = rootView.findViewById(id);
      if (playIcon == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.spinner;
      SpinnerView spinner = rootView.findViewById(id);
      if (spinner == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.subtitle_text;
      CustomTextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.title_text;
      CustomTextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.top_layout;
      LinearLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      // Casts the same root again for rootView, so courseProgressComponent and getRoot return one
      // identical object.
      return new ComponentCourseProgressCardBinding((LinearLayout) rootView, actionButton,
          bottomLayout, childrenContainer, childrenDivider, contentImage, contentImageLayout,
          contextText, courseProgressComponent, divider, emptyText, expanderIcon, expanderLayout,
          expanderText, percentagePie, percentageText, playIcon, spinner, subtitleText, titleText,
          topLayout);
    }
    // For example, if subtitle_text is absent, the lookups up to spinner succeed, the break leaves
    // id holding subtitle_text's id, and the message names that resource, so title_text and
    // top_layout are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
