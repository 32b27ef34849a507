/*
 * Shows one comment. Instead of a root click, six inner views each mark the model dirty and call
 * the model's matching listener. onRenderLayout indents replies and tints highlighted comments;
 * onPopulateView fills the name, text, attachment, cheer and reply labels and the busy spinner.
 * indentByDepth is shared with the other rows of the comment list.
 */
package com.syrino.android.views.component.content.detail.comment

import android.graphics.Typeface
import android.view.View
import com.syrino.android.R
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.content.detail.comment.CommentModel
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.CustomTextView

/**
 * A comment: its writer, text, attachment, cheers and replies; a reply is indented under its
 * thread, and a highlighted comment is tinted.
 */
class CommentComponent(model: CommentModel) : BaseComponent<CommentComponent, CommentModel>(model) {
    override fun getLayoutResource() = R.layout.component_comment

    override fun onInitializeLayout(view: View) {
        detachRootViewClickListener()
        // Each listener is read from the model at tap time, so one set after layout still gets the
        // click.
        onClick(R.id.comment_name) { model.onAttributionClickListener }
        onClick(R.id.comment_cheer) { model.onCheerIconClickListener }
        onClick(R.id.comment_reply_icon) { model.onReplyIconClickListener }
        onClick(R.id.comment_reply_button) { model.onReplyClickListener }
        onClick(R.id.comment_media) { model.onMediaClickListener }
        onClick(R.id.comment_options) { model.onOptionsClickListener }
    }

    override fun onRenderLayout() {
        // Top-level comments get depth 0 and every reply depth 1.
        rootView.indentByDepth(if (model.comment.isParent) 0 else 1)
        // 0 leaves a transparent background.
        rootView.setBackgroundColor(if (model.isHighlighted) HIGHLIGHT else 0)
    }

    override fun onPopulateView() {
        val comment = model.comment
        find<CustomTextView>(R.id.comment_name).text = comment.creator.name
        find<CustomTextView>(R.id.comment_text).apply {
            text = comment.displayText
            visible(text.isNotEmpty())
        }
        find<CustomTextView>(R.id.comment_media).apply {
            // Shows the file name, or the asset URL when the name is empty; with no asset the view
            // is hidden.
            text = comment.asset?.fileName?.ifEmpty { comment.asset?.url }
            visible(comment.asset != null)
            // Without a theme the layout's colour stays.
            model.themeContext?.let { setTextColor(it.buttonColor) }
        }
        find<CustomTextView>(R.id.comment_cheer).apply {
            // A cheered comment uses the cheered template in bold.
            text = getStringTemplate(if (comment.cheered) R.string.cheered_template else R.string.cheer_template, comment.cheerCount)
            setTypeface(null, if (comment.cheered) Typeface.BOLD else Typeface.NORMAL)
        }
        find<CustomTextView>(R.id.comment_reply_icon).apply {
            text = getStringTemplate(R.string.replies_template, comment.replyCount)
            // Shown only on top-level comments that have replies.
            visible(comment.isParent && comment.replyCount > 0)
        }
        find<View>(R.id.comment_spinner).visible(model.isBusy)
    }

    private fun onClick(viewId: Int, listener: () -> MNConsumer<CommentModel>?) {
        find<View>(viewId).setOnClickListener {
            // Marked dirty before the listener runs, so the next render shows what the listener
            // changed.
            model.markDirty()
            MNCallback.safeInvoke(listener(), model)
        }
    }

    private companion object {
        const val HIGHLIGHT = 0x33FFC107
    }
}

/** Indents a row of the comment list by its depth in the thread. */
internal fun View.indentByDepth(depth: Int) =
    setPaddingRelative(getDp(R.dimen.pixel_8dp) + depth * getDp(R.dimen.pixel_24dp), paddingTop, paddingEnd, paddingBottom)
