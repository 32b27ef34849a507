package com.syrino.android.models.component.headers;

import com.syrino.android.models.component.ComponentModel;

/**
 * A large avatar over a title, heading a screen about one person or group.
 */
public class AvatarHeaderModel extends ComponentModel<AvatarHeaderModel> {
    private String title;
    private String avatarUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
