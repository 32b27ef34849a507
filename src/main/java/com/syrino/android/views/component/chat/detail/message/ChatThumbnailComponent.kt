/*
 * Shows a chat message as a rounded thumbnail, with a play icon for videos. Tapping an "image"
 * message opens it full size in ViewImageDialog, and any other type opens its link in the browser.
 */
package com.syrino.android.views.component.chat.detail.message

import android.view.View
import com.syrino.android.R
import com.syrino.android.databinding.ComponentChatThumbnailBinding
import com.syrino.android.models.component.chat.detail.ChatMessageModel
import com.syrino.android.models.data.CornerRadius
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.dialogs.ViewImageDialog

class ChatThumbnailComponent(
    model: ChatMessageModel
) : BaseComponent<ChatThumbnailComponent, ChatMessageModel>(model) {

    private val binding by lazy { ComponentChatThumbnailBinding.bind(rootView) }

    override fun getLayoutResource(): Int = R.layout.component_chat_thumbnail

    override fun onInitializeLayout(view: View) {
        binding.messageThumbnail.setOnClickListener { onThumbnailClicked(this, it) }
    }

    private fun onThumbnailClicked(thumbComponent: ChatThumbnailComponent, view: View) {
        // Only the exact type "image" gets the dialog. "video" and any other type, including
        // unknown ones, go to the browser.
        if (thumbComponent.model.message.type == "image") {
            ViewImageDialog.createUsingUrl(thumbComponent.model.message.link).show()
        } else {
            AppUtil.launchBrowser(thumbComponent.model.message.link)
        }
    }

    override fun onRenderLayout() {
        binding.messageThumbnail.apply {
            setRounding(CornerRadius.singleDp(R.dimen.pixel_20dp))
        }
    }

    override fun onPopulateView() {
        binding.messageThumbnail.apply {
            loadThumbnail(model.message.thumbnailUrl)
            // The play icon shows only when the type is exactly "video".
            togglePlayIcon(model.message.type == "video")
        }
    }
}
