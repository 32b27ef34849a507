/*
 * Holds a title bar's state: either a string-resource title or an avatar URL with a text, a shadow
 * flag, colour and corner styles, and an IconGutterModel at each end. Every setter calls markDirty
 * and returns the model. Setting either kind of title first clears both, so at most one kind is
 * held at a time.
 */
package com.syrino.android.models.component.headers;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.syrino.android.R;
import com.syrino.android.models.component.ComponentModel;
import com.syrino.android.models.component.subcomponent.title.IconGutterModel;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.views.fragments.component.FullComponentFragment;
import com.syrino.android.views.navigation.FragmentNavigator;

/**
 * A screen's title bar: a title (text, or an avatar and text), an icon at each end, a colour
 * style (0 light, 1 dark), a corner style (0 square, 1 rounded top) and an optional shadow.
 */
public class TitleModel extends ComponentModel<TitleModel> {
    @StringRes
    private int titleRes;
    private String titleText;
    private String avatarUrl;
    private boolean shadow;
    private int colorStyle;
    private int cornerStyle;
    private IconGutterModel primaryLeft;
    private IconGutterModel primaryRight;

    /**
     * Starts the title bar with the default back button on the left. The fragment is passed on,
     * but setPrimaryLeftDefault does not read it.
     */
    public static TitleModel createFor(FullComponentFragment fragment) {
        return new TitleModel().setPrimaryLeftDefault(fragment);
    }

    public TitleModel setTitle(@StringRes int titleRes) {
        // Clearing first drops any avatar URL and text, so the two kinds of title are never left
        // mixed.
        clearTitle();
        this.titleRes = titleRes;
        return markDirty();
    }

    public TitleModel setAvatarTitle(String avatarUrl, String title) {
        clearTitle();
        this.avatarUrl = avatarUrl;
        this.titleText = title;
        return markDirty();
    }

    public TitleModel clearTitle() {
        // After this, 0 stands for no resource title, and the getters return 0 and null.
        titleRes = 0;
        titleText = null;
        avatarUrl = null;
        return markDirty();
    }

    public TitleModel toggleShadow(boolean shadow) {
        this.shadow = shadow;
        return markDirty();
    }

    public TitleModel setColorStyle(int colorStyle) {
        this.colorStyle = colorStyle;
        return markDirty();
    }

    public TitleModel setCornerStyle(int cornerStyle) {
        this.cornerStyle = cornerStyle;
        return markDirty();
    }

    public TitleModel setPrimaryLeftDefault(FullComponentFragment fragment) {
        // A new IconGutterModel replaces any previous left button, along with its click handler.
        primaryLeft = new IconGutterModel()
                .setIconRes(R.drawable.title_back_24)
                .setOnClickHandler(gutter -> FragmentNavigator.handleBackPressed());
        return markDirty();
    }

    public TitleModel setPrimaryLeftAsDrawer() {
        // The drawer icon gets no click handler here.
        primaryLeft = new IconGutterModel().setIconRes(R.drawable.title_drawer_24);
        return markDirty();
    }

    public TitleModel setPrimaryRightIcon(@DrawableRes int iconRes, MNConsumer<IconGutterModel> onClick) {
        // Replaces any previous right button with a new one holding this icon and handler.
        primaryRight = new IconGutterModel().setIconRes(iconRes).setOnClickHandler(onClick);
        return markDirty();
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean hasShadow() {
        return shadow;
    }

    public int getColorStyle() {
        return colorStyle;
    }

    public int getCornerStyle() {
        return cornerStyle;
    }

    public IconGutterModel getPrimaryLeft() {
        return primaryLeft;
    }

    public IconGutterModel getPrimaryRight() {
        return primaryRight;
    }
}
