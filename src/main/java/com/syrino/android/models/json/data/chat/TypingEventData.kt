package com.syrino.android.models.json.data.chat

import com.syrino.android.models.json.data.PersonThinData

/**
 * A typing signal from another member; typing comes from the event's name.
 */
class TypingEventData {
    var user: PersonThinData = PersonThinData()
    var typing: Boolean = false
}
