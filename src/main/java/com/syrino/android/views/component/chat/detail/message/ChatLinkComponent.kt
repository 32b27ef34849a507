/*
 * Shows a chat message's link as text and opens it in the browser through AppUtil.launchBrowser
 * when it is tapped.
 */
package com.syrino.android.views.component.chat.detail.message

import android.view.View
import com.syrino.android.R
import com.syrino.android.databinding.ComponentChatLinkBinding
import com.syrino.android.models.component.chat.detail.ChatMessageModel
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.component.BaseComponent

class ChatLinkComponent(
    model: ChatMessageModel
) : BaseComponent<ChatLinkComponent, ChatMessageModel>(model) {

    /**
     * Bound lazily on first use, so rootView must already be inflated when a hook first touches
     * binding.
     */
    private val binding by lazy { ComponentChatLinkBinding.bind(rootView) }

    override fun getLayoutResource(): Int = R.layout.component_chat_link

    override fun onInitializeLayout(view: View) {}

    override fun onRenderLayout() {
        // The listener reads the link from the model when it is clicked, not when the listener is
        // set.
        binding.messageLink.setOnClickListener { onLinkClicked(this, it) }
    }

    private fun onLinkClicked(linkComponent: ChatLinkComponent, view: View) {
        AppUtil.launchBrowser(linkComponent.model.message.link)
    }

    override fun onPopulateView() {
        binding.messageLink.text = model.message.link
    }
}
