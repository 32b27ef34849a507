/*
 * Shows a chat message's HTML text, and on a long press copies the displayed text to the clipboard
 * with a toast.
 */
package com.syrino.android.views.component.chat.detail.message

import android.view.View
import com.syrino.android.R
import com.syrino.android.databinding.ComponentChatTextBinding
import com.syrino.android.models.component.chat.detail.ChatMessageModel
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.component.BaseComponent

class ChatTextComponent(
    model: ChatMessageModel
) : BaseComponent<ChatTextComponent, ChatMessageModel>(model) {

    private val binding by lazy { ComponentChatTextBinding.bind(rootView) }

    override fun getLayoutResource(): Int = R.layout.component_chat_text

    override fun onInitializeLayout(view: View) {}

    override fun onRenderLayout() {
        binding.messageText.setOnLongClickListener { onTextLongClicked(this, it) }
    }

    /**
     * Copies the text as it is shown in the view, not model.message.htmlText. Returning true
     * consumes the long press, so no further long-click handling runs.
     */
    private fun onTextLongClicked(textComponent: ChatTextComponent, view: View): Boolean {
        AppUtil.setClipboardText(textComponent.binding.messageText.text.toString(), showToast = true)

        return true
    }

    override fun onPopulateView() {
        binding.messageText.setTextAsHtml(model.message.htmlText)
    }
}
