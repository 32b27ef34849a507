/*
 * Shows a typing indicator in a chat. When the view is populated, it fills in text that the model
 * builds. No layout setup or rendering work is done.
 */
package com.syrino.android.views.component.chat.detail

import android.view.View
import com.syrino.android.R
import com.syrino.android.databinding.ComponentChatTypingBinding
import com.syrino.android.models.component.chat.detail.ChatTypingModel
import com.syrino.android.views.component.BaseComponent

class ChatTypingComponent(model: ChatTypingModel)
    : BaseComponent<ChatTypingComponent, ChatTypingModel>(model) {

    private val binding by lazy { ComponentChatTypingBinding.bind(rootView) }

    override fun getLayoutResource(): Int = R.layout.component_chat_typing

    override fun onInitializeLayout(view: View) {}

    override fun onRenderLayout() {}

    override fun onPopulateView() {
        // The wording comes entirely from the model's buildIndicatorText.
        binding.indicatorText.text = model.buildIndicatorText()
    }
}
