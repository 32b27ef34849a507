package com.syrino.android.models.component.composite;

import com.syrino.android.models.component.ComponentModel;

/**
 * The state of a TableOfContentsComposite: how many rows it shows, and whether it shows the
 * progress button and the "see more" row.
 */
public class TableOfContentsModel extends ComponentModel<TableOfContentsModel> {
    private int itemCount;
    private boolean showSeeMore;
    private boolean showCurrentProgress = true;

    public int getItemCount() { return itemCount; }
    public void setItemCount(int itemCount) { this.itemCount = itemCount; }

    public boolean getShowSeeMore() { return showSeeMore; }
    public TableOfContentsModel setShowSeeMore(boolean show) { showSeeMore = show; return this; }

    public boolean getShowCurrentProgress() { return showCurrentProgress; }
    public TableOfContentsModel setShowCurrentProgress(boolean show) { showCurrentProgress = show; return this; }
}
