/*
 * Binds the dropdown layout, whose LinearLayout root doubles as the dropdownContainer field, to
 * five child views found by id. inflate creates R.layout.component_dropdown and passes it to bind.
 * bind checks the children in a fixed order and throws a NullPointerException naming the first
 * missing id, so a returned binding has every field set.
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
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.IconView;

public final class ComponentDropdownBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Always the same object as rootView, because bind takes it from the root without a lookup.
   */
  @NonNull
  public final LinearLayout dropdownContainer;

  @NonNull
  public final CustomTextView dropdownError;

  @NonNull
  public final CustomTextView dropdownHeader;

  @NonNull
  public final CustomTextView dropdownHint;

  @NonNull
  public final IconView dropdownIcon;

  @NonNull
  public final FrameLayout dropdownSelection;

  /**
   * Private so that only bind creates instances, after it has null-checked every view it passes
   * in.
   */
  private ComponentDropdownBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dropdownContainer, @NonNull CustomTextView dropdownError,
      @NonNull CustomTextView dropdownHeader, @NonNull CustomTextView dropdownHint,
      @NonNull IconView dropdownIcon, @NonNull FrameLayout dropdownSelection) {
    this.rootView = rootView;
    this.dropdownContainer = dropdownContainer;
    this.dropdownError = dropdownError;
    this.dropdownHeader = dropdownHeader;
    this.dropdownHint = dropdownHint;
    this.dropdownIcon = dropdownIcon;
    this.dropdownSelection = dropdownSelection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent without attaching, so the parent supplies layout parameters while
    // the dropdown root is what bind receives.
    View root = inflater.inflate(R.layout.component_dropdown, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentDropdownBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    missingId: {
      // Casting first means a root that is not a LinearLayout throws ClassCastException before any
      // id lookup runs.
      LinearLayout dropdownContainer = (LinearLayout) rootView;

      id = com.syrino.millionairemob.R.id.dropdown_error;
      CustomTextView dropdownError = rootView.findViewById(id);
      if (dropdownError == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.dropdown_header;
      CustomTextView dropdownHeader = rootView.findViewById(id);
      if (dropdownHeader == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.dropdown_hint;
      CustomTextView dropdownHint = rootView.findViewById(id);
      if (dropdownHint == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.dropdown_icon;
      IconView dropdownIcon = rootView.findViewById(id);
      if (dropdownIcon == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.dropdown_selection;
      FrameLayout dropdownSelection = rootView.findViewById(id);
      if (dropdownSelection == null) {
        break missingId;
      }

      // The root is cast a second time for rootView, so getRoot and dropdownContainer return the
      // same view.
      return new ComponentDropdownBinding((LinearLayout) rootView, dropdownContainer, dropdownError,
          dropdownHeader, dropdownHint, dropdownIcon, dropdownSelection);
    }
    // For example, if dropdown_hint is missing, the error and header lookups succeed, the third
    // breaks out with id set to dropdown_hint's id, and the message names it; the icon and
    // selection views are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
