package com.syrino.android.models.component.chat

import com.syrino.android.models.component.ComponentModel
import com.syrino.android.models.data.chat.Conversation

/**
 * A conversation list row: the conversation it shows.
 */
class ConversationListItemModel : ComponentModel<ConversationListItemModel>() {
    lateinit var conversation: Conversation
}
