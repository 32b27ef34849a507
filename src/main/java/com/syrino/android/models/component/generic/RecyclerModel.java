package com.syrino.android.models.component.generic;

import com.syrino.android.models.component.ComponentModel;

/**
 * A list: whether it fills the body's height, the text shown while it has no rows, and whether
 * pull to refresh is on (where the list offers it).
 */
public class RecyclerModel extends ComponentModel<RecyclerModel> {
    private boolean matchParentHeight;
    private String emptyStateText;
    private boolean swipeToRefreshEnabled = true;

    public boolean getMatchParentHeight() {
        return matchParentHeight;
    }

    public void setMatchParentHeight(boolean matchParentHeight) {
        this.matchParentHeight = matchParentHeight;
        markDirty();
    }

    public String getEmptyStateText() {
        return emptyStateText;
    }

    public void setEmptyStateText(String emptyStateText) {
        this.emptyStateText = emptyStateText;
        markDirty();
    }

    public boolean isSwipeToRefreshEnabled() {
        return swipeToRefreshEnabled;
    }

    public RecyclerModel setSwipeToRefreshEnabled(boolean swipeToRefreshEnabled) {
        this.swipeToRefreshEnabled = swipeToRefreshEnabled;
        return markDirty();
    }
}
