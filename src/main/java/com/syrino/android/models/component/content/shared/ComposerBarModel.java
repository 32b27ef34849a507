/*
 * Holds the composer bar's state: the draft being edited, its theme and contrast style, the
 * context, hint and commit-button texts, and flags for mentions and for image or file attachments.
 * Text setters that take a resource id resolve it at once through the application context, so the
 * stored string stays fixed until it is set again. State setters call markDirty and return the
 * model, while listener setters return it without markDirty. The view reaches the presenter
 * through the signal methods, which hand this model and any extra argument to the matching
 * listener.
 */
package com.syrino.android.models.component.content.shared;

import com.syrino.android.models.component.ComponentModel;
import com.syrino.android.models.data.FileInfo;
import com.syrino.android.models.data.content.ComposerDraft;
import com.syrino.android.models.data.ui.ContextTheme;
import com.syrino.android.presenters.callbacks.MNBiConsumer;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.utils.AppUtil;

/**
 * The composer bar: the draft it edits, its texts, which attachments and mentions it offers, and
 * the listeners its buttons and typing signal.
 */
public class ComposerBarModel extends ComponentModel<ComposerBarModel> {
    @FunctionalInterface
    public interface OnCancelClickListener {
        /**
         * Returns whether the cancel may go ahead; signalOnCancelClick passes this result back to
         * its caller.
         */
        boolean onCancelClick(ComposerBarModel model);
    }

    /**
     * This is the cap reported by getMaximumInputLength. It is the same for every instance and has
     * no setter.
     */
    private static final int MAXIMUM_INPUT_LENGTH = 5000;

    private ComposerDraft draft;
    private ContextTheme themeContext;
    private int contrastStyle;
    private boolean supportAtMentions = true;
    /**
     * This field has no setter, so it stays true. As a result, getSupportAttachments is true
     * whatever setSupportFileAttachments is given.
     */
    private boolean supportImageAttachments = true;
    private boolean supportFileAttachments = true;
    private String contextText = "";
    private String hintText = "";
    private String commitButtonText = "";
    private MNBiConsumer<ComposerBarModel, MNConsumer<FileInfo>> onAttachImageClick;
    private MNBiConsumer<ComposerBarModel, MNConsumer<FileInfo>> onAttachFileClick;
    private OnCancelClickListener onCancelClick;
    private MNConsumer<ComposerBarModel> onCommitClick;
    private MNBiConsumer<ComposerBarModel, Boolean> onTyping;

    public ComposerDraft getDraft() { return draft; }
    public ComposerBarModel setDraft(ComposerDraft draft) { this.draft = draft; return markDirty(); }

    public ContextTheme getThemeContext() { return themeContext; }
    public ComposerBarModel setThemeContext(ContextTheme theme) { themeContext = theme; return markDirty(); }

    public int getContrastStyle() { return contrastStyle; }
    public ComposerBarModel setContrastStyle(int style) { contrastStyle = style; return markDirty(); }

    public int getMaximumInputLength() { return MAXIMUM_INPUT_LENGTH; }

    public boolean getSupportAtMentions() { return supportAtMentions; }
    public ComposerBarModel setSupportAtMentions(boolean support) { supportAtMentions = support; return markDirty(); }

    public boolean getSupportImageAttachments() { return supportImageAttachments; }
    public boolean getSupportFileAttachments() { return supportFileAttachments; }
    public ComposerBarModel setSupportFileAttachments(boolean support) { supportFileAttachments = support; return markDirty(); }
    public boolean getSupportAttachments() { return supportImageAttachments || supportFileAttachments; }

    /**
     * Context text counts as present only when it is non-empty, so after clearContextText this
     * returns false.
     */
    public boolean getHasContextText() { return !contextText.isEmpty(); }
    public String getContextText() { return contextText; }
    public ComposerBarModel setContextText(String text) { contextText = text; return markDirty(); }
    /**
     * Resolves the string resource now through AppUtil.getContext and routes it through
     * setContextText, which marks the model dirty.
     */
    public ComposerBarModel setContextTextRes(int res) { return setContextText(AppUtil.getContext().getString(res)); }
    public ComposerBarModel clearContextText() { return setContextText(""); }

    public String getHintText() { return hintText; }
    public ComposerBarModel setHintTextRes(int res) { hintText = AppUtil.getContext().getString(res); return markDirty(); }
    public ComposerBarModel clearHintText() { hintText = ""; return markDirty(); }

    public String getCommitButtonText() { return commitButtonText; }
    public ComposerBarModel setCommitButtonTextRes(int res) { commitButtonText = AppUtil.getContext().getString(res); return markDirty(); }

    public ComposerBarModel setOnAttachImageClickListener(MNBiConsumer<ComposerBarModel, MNConsumer<FileInfo>> l) { onAttachImageClick = l; return this; }
    public ComposerBarModel setOnAttachFileClickListener(MNBiConsumer<ComposerBarModel, MNConsumer<FileInfo>> l) { onAttachFileClick = l; return this; }
    public ComposerBarModel setOnCancelClickListener(OnCancelClickListener l) { onCancelClick = l; return this; }
    public ComposerBarModel setOnCommitClickListener(MNConsumer<ComposerBarModel> l) { onCommitClick = l; return this; }
    public ComposerBarModel setOnTypingListener(MNBiConsumer<ComposerBarModel, Boolean> l) { onTyping = l; return this; }

    /**
     * The onSelected consumer travels with this model, so the listener can hand the chosen
     * FileInfo back to whoever asked for it.
     */
    public void signalOnAttachImageClick(MNConsumer<FileInfo> onSelected) { MNCallback.safeInvoke(onAttachImageClick, this, onSelected); }
    public void signalOnAttachFileClick(MNConsumer<FileInfo> onSelected) { MNCallback.safeInvoke(onAttachFileClick, this, onSelected); }
    /**
     * With no listener set this returns true and the cancel proceeds; otherwise the listener's
     * answer decides. It calls the listener directly rather than through MNCallback, because the
     * caller needs the returned boolean.
     */
    public boolean signalOnCancelClick() { return onCancelClick == null || onCancelClick.onCancelClick(this); }
    public void signalOnCommitClick() { MNCallback.safeInvoke(onCommitClick, this); }
    /**
     * Forwards whether the user is typing, paired with this model, to the typing listener.
     */
    public void signalOnTyping(boolean typing) { MNCallback.safeInvoke(onTyping, this, typing); }
}
