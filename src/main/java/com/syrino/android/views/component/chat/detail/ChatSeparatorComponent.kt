/*
 * Shows a date divider between chat messages. Its only work is to write the model's timestamp,
 * formatted with toSmartDateMedium, when the view is populated. Layout setup and rendering are
 * left empty.
 */
package com.syrino.android.views.component.chat.detail

import android.view.View
import com.syrino.android.R
import com.syrino.android.databinding.ComponentChatSeparatorBinding
import com.syrino.android.extensions.toSmartDateMedium
import com.syrino.android.models.component.chat.detail.ChatSeparatorModel
import com.syrino.android.views.component.BaseComponent

class ChatSeparatorComponent(model: ChatSeparatorModel)
    : BaseComponent<ChatSeparatorComponent, ChatSeparatorModel>(model) {

    private val binding by lazy { ComponentChatSeparatorBinding.bind(rootView) }

    override fun getLayoutResource(): Int = R.layout.component_chat_separator

    override fun onInitializeLayout(view: View) {}

    override fun onRenderLayout() {}

    override fun onPopulateView() {
        // All formatting of the date is left to toSmartDateMedium; this line only assigns its
        // result.
        binding.timestamp.text = model.timestamp.toSmartDateMedium()
    }
}
