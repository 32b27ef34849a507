package com.syrino.android.presenters.network.pusher.triggers

import com.syrino.android.models.data.User
import com.syrino.android.presenters.utils.JsonConverter

/**
 * The client event that tells a conversation's other members the user started or stopped typing.
 */
class ChatTypingTrigger(typing: Boolean) {
    val eventName = if (typing) "client-user_start_typing" else "client-user_stop_typing"
    val data: String = JsonConverter.toJson(mapOf("user" to User.current().toPersonThin()))
}
