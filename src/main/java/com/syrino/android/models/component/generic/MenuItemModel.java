/*
 * Holds a menu row's title, its left icon and indicator, its right icon with a fade flag and a
 * click action, and a right badge. Its setters return void and none calls markDirty, so they
 * cannot be chained. The left icon can only be one of five fixed drawables or 0, set through the
 * named setters, while the right icon takes any drawable id.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.R;
import com.syrino.android.models.component.ComponentModel;
import com.syrino.android.models.view.BadgeModel;
import com.syrino.android.presenters.callbacks.MNAction;
import com.syrino.android.presenters.utils.AppUtil;

/**
 * The state of a MenuItemComponent: a title with a left icon and indicator, and on the right an
 * icon (with its own click) and a badge. Icons are drawable ids, 0 for none.
 */
public class MenuItemModel extends ComponentModel<MenuItemModel> {
    private String title = "";
    private int leftIcon;
    private boolean leftIndicatorVisible;
    private int rightIcon;
    private boolean rightIconFaded;
    private MNAction rightItemClickListener;
    private BadgeModel rightBadge;

    public String getTitle() { return title; }
    /**
     * Null becomes an empty string, so getTitle never returns null.
     */
    public void setTitle(String title) { this.title = title == null ? "" : title; }
    /**
     * Resolves the string resource at once through the application context and stores the text,
     * not the id.
     */
    public void setTitle(int resId) { setTitle(AppUtil.getContext().getString(resId)); }

    public int getLeftIcon() { return leftIcon; }
    public void setLeftIconCompleteFilled() { leftIcon = R.drawable.menu_complete_filled; }
    public void setLeftIconCompleteNonFilled() { leftIcon = R.drawable.menu_complete_outline; }
    public void setLeftIconLock() { leftIcon = R.drawable.menu_lock; }
    public void setLeftIconVideo() { leftIcon = R.drawable.menu_video; }
    public void setLeftIconLesson() { leftIcon = R.drawable.menu_lesson; }
    /**
     * Sets the id to 0, the value that stands for no icon.
     */
    public void clearLeftIcon() { leftIcon = 0; }

    public boolean getLeftIndicatorVisible() { return leftIndicatorVisible; }
    public void setLeftIndicatorVisible(boolean visible) { leftIndicatorVisible = visible; }

    public int getRightIcon() { return rightIcon; }
    public void setRightIcon(int drawableRes) { rightIcon = drawableRes; }
    public void clearRightIcon() { rightIcon = 0; }

    public boolean isRightIconFaded() { return rightIconFaded; }
    public void setRightIconFaded(boolean faded) { rightIconFaded = faded; }

    public MNAction getRightItemClickListener() { return rightItemClickListener; }
    public void setRightItemClickListener(MNAction listener) { rightItemClickListener = listener; }

    public BadgeModel getRightBadge() { return rightBadge; }
    public void setRightBadge(BadgeModel badge) { rightBadge = badge; }
    /**
     * Null means no badge, which is also how the field starts.
     */
    public void clearRightBadge() { rightBadge = null; }
}
