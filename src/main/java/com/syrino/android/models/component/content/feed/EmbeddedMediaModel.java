/*
 * Holds an attachment preview's state: a theme, the asset to show, a size and whether a close
 * button appears, plus the listener that a close tap reaches. populateFromDraft copies the draft's
 * attachment in, and signalOnCloseClick passes this model to the listener set through
 * setOnCloseButtonClickListener.
 */
package com.syrino.android.models.component.content.feed;

import com.syrino.android.models.component.ComponentModel;
import com.syrino.android.models.data.content.ComposerDraft;
import com.syrino.android.models.data.ui.ContextTheme;
import com.syrino.android.models.json.data.AssetData;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;

/**
 * A preview of an attachment: an image, a file or a link, with an optional close button.
 */
public class EmbeddedMediaModel extends ComponentModel<EmbeddedMediaModel> {
    private ContextTheme themeContext;
    private AssetData asset = new AssetData();
    private int size = 1;
    private boolean closeButton;
    private MNConsumer<EmbeddedMediaModel> onCloseClick;

    public ContextTheme getThemeContext() { return themeContext; }
    public EmbeddedMediaModel setThemeContext(ContextTheme theme) { themeContext = theme; return markDirty(); }

    public AssetData getAsset() { return asset; }

    public EmbeddedMediaModel populateFromDraft(ComposerDraft draft) {
        AssetData attachment = draft.getAttachment();
        // A draft without an attachment leaves a fresh, empty AssetData rather than null. Since
        // the field starts non-null as well, getAsset never returns null.
        asset = attachment != null ? attachment : new AssetData();
        return markDirty();
    }

    public EmbeddedMediaModel setSize(int size) { this.size = size; return markDirty(); }

    public boolean hasCloseButton() { return closeButton; }
    public EmbeddedMediaModel toggleCloseButton(boolean show) { closeButton = show; return markDirty(); }

    /**
     * Returns this without calling markDirty, so setting a listener does not mark the model
     * changed.
     */
    public EmbeddedMediaModel setOnCloseButtonClickListener(MNConsumer<EmbeddedMediaModel> listener) { onCloseClick = listener; return this; }
    public void signalOnCloseClick() { MNCallback.safeInvoke(onCloseClick, this); }
}
