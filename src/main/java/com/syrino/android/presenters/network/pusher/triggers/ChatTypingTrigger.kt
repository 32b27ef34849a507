package com.syrino.android.presenters.network.pusher.triggers

/**
 * The client event that tells a conversation's other members the user started or stopped typing.
 */
class ChatTypingTrigger(typing: Boolean) {
    val eventName = if (typing) "client-user_start_typing" else "client-user_stop_typing"
    val data = "{}"
}
