/*
 * Binds a layout whose root view is itself the file prompt, so rootView and filePrompt are the
 * same FilePromptView. bind checks the root's own id and class instead of searching its children,
 * and getRoot returns that one view.
 */
package com.syrino.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.syrino.android.R;
import com.syrino.android.views.ui.FilePromptView;

/** Typed handle to the views of the layout; bind checks that they are there. */
public final class ComponentChatFileBinding implements ViewBinding {
  @NonNull private final FilePromptView rootView;
  @NonNull public final FilePromptView filePrompt;

  private ComponentChatFileBinding(@NonNull FilePromptView rootView) {
    this.rootView = rootView;
    this.filePrompt = rootView;
  }

  @Override
  @NonNull
  public FilePromptView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentChatFileBinding bind(@NonNull View rootView) {
    int id = R.id.file_prompt;
    // A wrong id or a view of another class both throw, and the message names file_prompt.
    if (rootView.getId() != id || !(rootView instanceof FilePromptView)) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    return new ComponentChatFileBinding((FilePromptView) rootView);
  }
}
