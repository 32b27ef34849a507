/*
 * Builds a typed holder for the composer bar layout, with one final field for each of seventeen
 * views plus the root. Callers either call inflate, which inflates R.layout.component_composer_bar
 * and hands the result to bind, or call bind on a view tree they already have. bind looks up each
 * required view by id in a fixed order and stops at the first one that is absent, throwing a
 * NullPointerException that names that id's resource. The constructor is private and only bind
 * calls it, so every field of a finished binding refers to a view that was actually found.
 */
package com.syrino.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrino.android.R;
import com.syrino.android.views.ui.CustomEditText;
import com.syrino.android.views.ui.CustomTextView;
import com.syrino.android.views.ui.CustomVerticalScrollView;
import com.syrino.android.views.ui.IconView;
import com.syrino.android.views.ui.MBRecyclerView;
import com.syrino.android.views.ui.SpinnerView;

/**
 * Implements ViewBinding, so getRoot returns the same LinearLayout that bind received, and the
 * other fields hold views found at or under that root.
 */
public final class ComponentComposerBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout attachmentLayout;

  @NonNull
  public final IconView attachmentsButton;

  @NonNull
  public final CustomTextView commitButton;

  @NonNull
  public final IconView contextCancel;

  @NonNull
  public final RelativeLayout contextLayout;

  @NonNull
  public final CustomTextView contextText;

  @NonNull
  public final LinearLayout editLayout;

  @NonNull
  public final IconView fileButton;

  @NonNull
  public final CustomEditText inputEdit;

  @NonNull
  public final LinearLayout inputField;

  /**
   * Holds the nested binding built from the input_media view rather than that view itself, so the
   * inner views are reached through this object.
   */
  @NonNull
  public final ComponentEmbeddedMediaBinding inputMedia;

  @NonNull
  public final CustomVerticalScrollView inputScroll;

  @NonNull
  public final SpinnerView inputSpinner;

  @NonNull
  public final LinearLayout mentionsLayout;

  @NonNull
  public final MBRecyclerView mentionsRecycler;

  /**
   * Typed as plain View because the lookup only needs a View, so no subclass methods are reachable
   * through this field without a cast.
   */
  @NonNull
  public final View mentionsShadow;

  @NonNull
  public final IconView photoButton;

  /**
   * Private so that instances come only from bind, which has already null-checked every argument;
   * the body just stores them.
   */
  private ComponentComposerBarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout attachmentLayout, @NonNull IconView attachmentsButton,
      @NonNull CustomTextView commitButton, @NonNull IconView contextCancel,
      @NonNull RelativeLayout contextLayout, @NonNull CustomTextView contextText,
      @NonNull LinearLayout editLayout, @NonNull IconView fileButton,
      @NonNull CustomEditText inputEdit, @NonNull LinearLayout inputField,
      @NonNull ComponentEmbeddedMediaBinding inputMedia,
      @NonNull CustomVerticalScrollView inputScroll, @NonNull SpinnerView inputSpinner,
      @NonNull LinearLayout mentionsLayout, @NonNull MBRecyclerView mentionsRecycler,
      @NonNull View mentionsShadow, @NonNull IconView photoButton) {
    this.rootView = rootView;
    this.attachmentLayout = attachmentLayout;
    this.attachmentsButton = attachmentsButton;
    this.commitButton = commitButton;
    this.contextCancel = contextCancel;
    this.contextLayout = contextLayout;
    this.contextText = contextText;
    this.editLayout = editLayout;
    this.fileButton = fileButton;
    this.inputEdit = inputEdit;
    this.inputField = inputField;
    this.inputMedia = inputMedia;
    this.inputScroll = inputScroll;
    this.inputSpinner = inputSpinner;
    this.mentionsLayout = mentionsLayout;
    this.mentionsRecycler = mentionsRecycler;
    this.mentionsShadow = mentionsShadow;
    this.photoButton = photoButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentComposerBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attaching, so the inflated root gets no layout parameters from
    // a parent and stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentComposerBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent still supplies layout
    // parameters, the root view itself comes back for bind, and the attaching is left to the
    // addView below.
    View root = inflater.inflate(R.layout.component_composer_bar, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentComposerBarBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be named in the exception.
    int id;
    // Only when all seventeen lookups succeed does control reach the return at the end of this
    // block; any break skips that return and lands on the throw below, with id still holding the
    // id that failed.
    missingId: {
      // The lookups mix ids from com.syrino.millionairemob.R and com.syrino.android.R.
      // Each id must match one actually set in the inflated layout, or bind throws.
      id = com.syrino.millionairemob.R.id.attachment_layout;
      // findViewById checks the root itself first and then its descendants, returning the first
      // view with a matching id.
      LinearLayout attachmentLayout = rootView.findViewById(id);
      if (attachmentLayout == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.attachments_button;
      IconView attachmentsButton = rootView.findViewById(id);
      if (attachmentsButton == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.commit_button;
      CustomTextView commitButton = rootView.findViewById(id);
      if (commitButton == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.context_cancel;
      IconView contextCancel = rootView.findViewById(id);
      if (contextCancel == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.context_layout;
      RelativeLayout contextLayout = rootView.findViewById(id);
      if (contextLayout == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.context_text;
      CustomTextView contextText = rootView.findViewById(id);
      if (contextText == null) {
        break missingId;
      }

      id = R.id.edit_layout;
      LinearLayout editLayout = rootView.findViewById(id);
      if (editLayout == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.file_button;
      IconView fileButton = rootView.findViewById(id);
      if (fileButton == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.input_edit;
      CustomEditText inputEdit = rootView.findViewById(id);
      if (inputEdit == null) {
        break missingId;
      }

      id = R.id.input_field;
      LinearLayout inputField = rootView.findViewById(id);
      if (inputField == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.input_media;
      // This null check only confirms the container exists; the nested bind call below then
      // performs its own lookups inside it.
      View inputMedia = rootView.findViewById(id);
      if (inputMedia == null) {
        break missingId;
      }
      ComponentEmbeddedMediaBinding binding_inputMedia = ComponentEmbeddedMediaBinding.bind(inputMedia);

      id = com.syrino.millionairemob.R.id.input_scroll;
      CustomVerticalScrollView inputScroll = rootView.findViewById(id);
      if (inputScroll == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.input_spinner;
      SpinnerView inputSpinner = rootView.findViewById(id);
      if (inputSpinner == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.mentions_layout;
      LinearLayout mentionsLayout = rootView.findViewById(id);
      if (mentionsLayout == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.mentions_recycler;
      MBRecyclerView mentionsRecycler = rootView.findViewById(id);
      if (mentionsRecycler == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.mentions_shadow;
      View mentionsShadow = rootView.findViewById(id);
      if (mentionsShadow == null) {
        break missingId;
      }

      id = com.syrino.millionairemob.R.id.photo_button;
      IconView photoButton = rootView.findViewById(id);
      if (photoButton == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException here, after all the lookups have passed.
      return new ComponentComposerBarBinding((LinearLayout) rootView, attachmentLayout,
          attachmentsButton, commitButton, contextCancel, contextLayout, contextText, editLayout,
          fileButton, inputEdit, inputField, binding_inputMedia, inputScroll, inputSpinner,
          mentionsLayout, mentionsRecycler, mentionsShadow, photoButton);
    }
    // For example, if context_layout is absent, the five lookups before it succeed and the sixth
    // breaks out with id set to context_layout's id. The message then ends with that id's full
    // resource name, and the views after it are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
