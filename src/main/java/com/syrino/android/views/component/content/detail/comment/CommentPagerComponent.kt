package com.syrino.android.views.component.content.detail.comment

import android.view.View
import com.syrino.android.R
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.content.detail.comment.CommentPagerModel
import com.syrino.android.models.data.ui.detail.CommentPagerItem
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.CustomTextView

/**
 * "View N more" for the comments of a thread or of the post not loaded yet; a tap (handled by the
 * model's click handler) loads them, with a spinner while busy.
 */
class CommentPagerComponent(model: CommentPagerModel) : BaseComponent<CommentPagerComponent, CommentPagerModel>(model) {
    override fun getLayoutResource() = R.layout.component_comment_pager

    override fun onInitializeLayout(view: View) {}

    override fun onRenderLayout() = rootView.indentByDepth(model.depth)

    override fun onPopulateView() {
        val older = model.direction == CommentPagerItem.OLDER
        val text = when {
            model.depth == 0 -> if (older) R.string.previous_comments_template else R.string.more_comments_template
            else -> if (older) R.string.previous_replies_template else R.string.more_replies_template
        }
        find<CustomTextView>(R.id.pager_text).apply {
            this.text = getStringTemplate(text, model.count)
            setTextColor(if (model.style == 1) MNColor.white else model.themeContext?.buttonColor ?: MNColor.grey_3)
        }
        find<View>(R.id.pager_spinner).visible(model.isBusy)
    }
}
