/*
 * Per-row state for a comment list: the comment, its theme and a highlight flag, plus one click
 * listener for each part of the row. Setting the comment, the theme or the highlight calls
 * markDirty so the row is drawn again; setting a listener does not. Each listener getter returns
 * null until its setter has run.
 */
package com.syrino.android.models.component.content.detail.comment;

import com.syrino.android.models.component.ComponentModel;
import com.syrino.android.models.data.content.Comment;
import com.syrino.android.models.data.ui.ContextTheme;
import com.syrino.android.presenters.callbacks.MNConsumer;

/**
 * A comment row: the comment, whether it is highlighted (a linked comment), and a listener for
 * each of its parts. The setters return the model.
 */
public class CommentModel extends ComponentModel<CommentModel> {
    /**
     * comment and themeContext stay null until setComment and setThemeContext are called.
     */
    private Comment comment;
    private ContextTheme themeContext;
    private boolean highlight;
    private MNConsumer<CommentModel> onAttributionClickListener;
    private MNConsumer<CommentModel> onCheerIconClickListener;
    private MNConsumer<CommentModel> onReplyIconClickListener;
    private MNConsumer<CommentModel> onReplyClickListener;
    private MNConsumer<CommentModel> onMediaClickListener;
    private MNConsumer<CommentModel> onOptionsClickListener;

    public Comment getComment() { return comment; }
    /**
     * setComment marks the model dirty even when the same comment is set again, so the row is
     * drawn again.
     */
    public CommentModel setComment(Comment comment) { this.comment = comment; return markDirty(); }

    public ContextTheme getThemeContext() { return themeContext; }
    public CommentModel setThemeContext(ContextTheme theme) { themeContext = theme; return markDirty(); }

    public boolean isHighlighted() { return highlight; }
    /**
     * toggleHighlight(false) also marks the model dirty, so clearing a highlight redraws the row
     * too.
     */
    public CommentModel toggleHighlight(boolean highlight) { this.highlight = highlight; return markDirty(); }

    public MNConsumer<CommentModel> getOnAttributionClickListener() { return onAttributionClickListener; }
    /**
     * Each listener takes the CommentModel, so the handler gets this row's own model. The listener
     * setters return this without markDirty, so changing a handler does not by itself cause a
     * redraw.
     */
    public CommentModel setOnAttributionClickListener(MNConsumer<CommentModel> l) { onAttributionClickListener = l; return this; }

    public MNConsumer<CommentModel> getOnCheerIconClickListener() { return onCheerIconClickListener; }
    public CommentModel setOnCheerIconClickListener(MNConsumer<CommentModel> l) { onCheerIconClickListener = l; return this; }

    public MNConsumer<CommentModel> getOnReplyIconClickListener() { return onReplyIconClickListener; }
    public CommentModel setOnReplyIconClickListener(MNConsumer<CommentModel> l) { onReplyIconClickListener = l; return this; }

    public MNConsumer<CommentModel> getOnReplyClickListener() { return onReplyClickListener; }
    public CommentModel setOnReplyClickListener(MNConsumer<CommentModel> l) { onReplyClickListener = l; return this; }

    public MNConsumer<CommentModel> getOnMediaClickListener() { return onMediaClickListener; }
    public CommentModel setOnMediaClickListener(MNConsumer<CommentModel> l) { onMediaClickListener = l; return this; }

    public MNConsumer<CommentModel> getOnOptionsClickListener() { return onOptionsClickListener; }
    public CommentModel setOnOptionsClickListener(MNConsumer<CommentModel> l) { onOptionsClickListener = l; return this; }
}
