package com.syrino.android.models.component.subcomponent.title;

import androidx.annotation.DrawableRes;

import com.syrino.android.models.component.ComponentModel;

/**
 * An icon button at one end of a title bar; its click handler receives this model.
 */
public class IconGutterModel extends ComponentModel<IconGutterModel> {
    @DrawableRes
    private int iconRes;

    public int getIconRes() {
        return iconRes;
    }

    public IconGutterModel setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
        return markDirty();
    }
}
