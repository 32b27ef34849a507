/*
 * Shows a chat message that carries a file. The file-prompt view gets the message's file name, a
 * click listener that downloads from the message link through AssetData.createForDownload, and its
 * icon color. The layout hooks are empty, so all of the work happens in onPopulateView.
 */
package com.syrino.android.views.component.chat.detail.message

import android.view.View
import com.syrino.android.R
import com.syrino.android.databinding.ComponentChatFileBinding
import com.syrino.android.models.component.chat.detail.ChatMessageModel
import com.syrino.android.models.json.data.AssetData
import com.syrino.android.views.component.BaseComponent

class ChatFileComponent(
    model: ChatMessageModel
) : BaseComponent<ChatFileComponent, ChatMessageModel>(model) {

    private val binding by lazy { ComponentChatFileBinding.bind(rootView) }

    override fun getLayoutResource(): Int = R.layout.component_chat_file

    override fun onInitializeLayout(view: View) {}

    override fun onRenderLayout() {}

    override fun onPopulateView() {
        binding.filePrompt.apply {
            this.fileName = model.message.fileName
            setDefaultClickListener(AssetData.createForDownload(model.message.link))
            setIconColor()
        }
    }
}
