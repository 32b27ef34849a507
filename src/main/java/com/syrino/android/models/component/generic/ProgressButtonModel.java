/*
 * Holds the state of a button that continues a course: an image URL, a title, a subtitle, a
 * progress value, a video mark and whether the right icon is an arrow. Text setters replace null
 * with an empty string, so the text getters never return null. Setters return the model, but none
 * calls markDirty.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.models.component.ComponentModel;

/**
 * The state of a ProgressButtonComponent: the post to continue with (image, title, subtitle,
 * video mark), the course progress in percent and whether the arrow invites a tap.
 */
public class ProgressButtonModel extends ComponentModel<ProgressButtonModel> {
    private String imageUrl = "";
    private String title = "";
    private String subTitle = "";
    private int progress;
    private boolean hasVideoIcon;
    private boolean rightIconArrow;

    public String getImageUrl() { return imageUrl; }
    public ProgressButtonModel setImageUrl(String url) { imageUrl = url == null ? "" : url; return this; }

    public String getTitle() { return title; }
    public ProgressButtonModel setTitle(String title) { this.title = title == null ? "" : title; return this; }

    public String getSubTitle() { return subTitle; }
    public ProgressButtonModel setSubTitle(String subTitle) { this.subTitle = subTitle == null ? "" : subTitle; return this; }

    public int getProgress() { return progress; }
    /**
     * The value is stored as given with no clamping, so values outside 0 to 100 pass through
     * unchanged.
     */
    public ProgressButtonModel setProgress(int progress) { this.progress = progress; return this; }

    public boolean getHasVideoIcon() { return hasVideoIcon; }
    public ProgressButtonModel setHasVideoIcon(boolean hasVideoIcon) { this.hasVideoIcon = hasVideoIcon; return this; }

    public boolean isRightIconArrow() { return rightIconArrow; }
    /**
     * Takes no argument and only turns the arrow on; clearRightIcon turns it off.
     */
    public ProgressButtonModel setRightIconArrow() { rightIconArrow = true; return this; }
    public ProgressButtonModel clearRightIcon() { rightIconArrow = false; return this; }
}
