package com.syrino.android.views.component.content.detail.comment

import android.view.View
import com.syrino.android.R
import com.syrino.android.models.component.content.detail.comment.CommentReplyModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.CustomTextView

/**
 * The prompt row that starts a new comment, or a reply at the end of a thread; a tap goes to the
 * model's click handler.
 */
class CommentReplyComponent(model: CommentReplyModel) : BaseComponent<CommentReplyComponent, CommentReplyModel>(model) {
    override fun getLayoutResource() = R.layout.component_comment_reply

    override fun onInitializeLayout(view: View) {}

    override fun onRenderLayout() = rootView.indentByDepth(model.depth)

    override fun onPopulateView() {
        find<CustomTextView>(R.id.reply_avatar).text = model.avatarText
        find<CustomTextView>(R.id.reply_text).apply {
            text = model.text
            setTextColor(if (model.style == 1) MNColor.white else MNColor.grey_4)
        }
    }
}
