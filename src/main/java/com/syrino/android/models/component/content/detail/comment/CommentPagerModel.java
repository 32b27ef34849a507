package com.syrino.android.models.component.content.detail.comment;

import com.syrino.android.models.component.ComponentModel;
import com.syrino.android.models.data.ui.ContextTheme;

/**
 * A row that loads count more comments of a thread (depth 1) or of the root (depth 0), older
 * (direction 1) or newer (direction 2); busy while it loads.
 */
public class CommentPagerModel extends ComponentModel<CommentPagerModel> {
    private int style;
    private ContextTheme themeContext;
    private int count;
    private int depth;
    private int direction;

    public int getStyle() { return style; }
    public CommentPagerModel setStyle(int style) { this.style = style; return markDirty(); }

    public ContextTheme getThemeContext() { return themeContext; }
    public CommentPagerModel setThemeContext(ContextTheme theme) { themeContext = theme; return markDirty(); }

    public int getCount() { return count; }
    public CommentPagerModel setCount(int count) { this.count = count; return markDirty(); }

    public int getDepth() { return depth; }
    public CommentPagerModel setDepth(int depth) { this.depth = depth; return markDirty(); }

    public int getDirection() { return direction; }
    public CommentPagerModel setDirection(int direction) { this.direction = direction; return markDirty(); }
}
