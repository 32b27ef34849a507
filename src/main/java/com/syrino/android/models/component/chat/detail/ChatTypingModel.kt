/*
 * Tracks the members typing in one conversation from typing events and sums them up as the
 * indicator text.
 */
package com.syrino.android.models.component.chat.detail

import com.syrino.android.R
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.component.ComponentModel
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.models.json.data.chat.TypingEventData

/**
 * The members typing in a conversation, in the order they started.
 */
class ChatTypingModel : ComponentModel<ChatTypingModel>() {
    private val typingUsers = ArrayList<PersonThinData>()

    val anyUsersTyping: Boolean
        get() = typingUsers.isNotEmpty()

    fun processTypingEvent(event: TypingEventData) {
        // Removing by id first keeps at most one entry per user. A repeated typing event moves
        // that user to the end instead of adding a duplicate, and a stop event only removes the
        // user.
        removeTypingUser(event.user)
        if (event.typing) typingUsers.add(event.user)
    }

    fun removeTypingUser(user: PersonThinData) {
        typingUsers.removeAll { it.id == user.id }
    }

    /**
     * With three or more typists no names are shown, only the typing_many string.
     */
    fun buildIndicatorText(): String = when (typingUsers.size) {
        0 -> ""
        1 -> getStringTemplate(R.string.typing_one_template, typingUsers[0].firstName)
        2 -> getStringTemplate(R.string.typing_two_template, typingUsers[0].firstName, typingUsers[1].firstName)
        else -> getString(R.string.typing_many)
    }
}
