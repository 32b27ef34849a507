/*
 * Holds the state of a row that opens a comment or reply: a theme, a style, a depth, a prompt text
 * and a two-letter avatar text built from the current user's names. Each setter records the change
 * through markDirty and returns the model, so calls can be chained.
 */
package com.syrino.android.models.component.content.detail.comment;

import com.syrino.android.models.component.ComponentModel;
import com.syrino.android.models.data.User;
import com.syrino.android.models.data.ui.ContextTheme;

/**
 * A row that starts a comment or a reply: the writer's initials and a prompt text.
 */
public class CommentReplyModel extends ComponentModel<CommentReplyModel> {
    private ContextTheme themeContext;
    private int style;
    private String avatarText = "";
    private int depth;
    private String text = "";

    public ContextTheme getThemeContext() { return themeContext; }
    public CommentReplyModel setThemeContext(ContextTheme theme) { themeContext = theme; return markDirty(); }

    public int getStyle() { return style; }
    public CommentReplyModel setStyle(int style) { this.style = style; return markDirty(); }

    public String getAvatarText() { return avatarText; }

    public CommentReplyModel setCurrentUserAvatar() {
        User user = User.current();
        // Takes the first character of each name and upper-cases the pair, so "ada" and "lovelace"
        // give "AL". An empty name adds nothing, so an empty last name gives just "A".
        avatarText = (initial(user.getFirstName()) + initial(user.getLastName())).toUpperCase();
        return markDirty();
    }

    public int getDepth() { return depth; }
    public CommentReplyModel setDepth(int depth) { this.depth = depth; return markDirty(); }

    public String getText() { return text; }
    public CommentReplyModel setText(String text) { this.text = text; return markDirty(); }

    private static String initial(String name) { return name.isEmpty() ? "" : name.substring(0, 1); }
}
