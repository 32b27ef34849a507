/*
 * Holds one chat message from the API and derives from it its time in epoch milliseconds, its
 * creator's id, whether the signed-in user sent it, and whether another message lies far enough
 * away in time to start a new group or a separator.
 */
package com.syrino.android.models.json.data.chat

import com.syrino.android.models.data.User
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.presenters.time.TimeKeeper
import kotlin.math.abs

/**
 * A chat message: type is text, image, video, link or file. The answer to a first pair message
 * carries the conversation it created.
 */
class ChatMessageData {
    var id: Long = 0L
    var type: String = "text"
    var htmlText: String = ""
    var link: String = ""
    var fileName: String = ""
    var thumbnailUrl: String = ""
    var createdAt: String = ""
    var creator: PersonThinData = PersonThinData()
    var hasOverflow: Boolean = false
    var conversation: ConversationData? = null

    val createdAtEpoch: Long
        get() = TimeKeeper.parseISO8601(createdAt)
    val creatorId: Long
        get() = creator.id
    val isCurrentUser: Boolean
        get() = creatorId == User.current().id
    /**
     * A message left at the default id 0 counts as empty.
     */
    val isNotEmpty: Boolean
        get() = id != 0L

    /**
     * Either order gives the same answer: 6 minutes apart is 360000 ms, above 300000, so true.
     */
    fun exceedsGapThreshold(other: ChatMessageData) =
        abs(createdAtEpoch - other.createdAtEpoch) > GAP_MILLIS

    fun exceedsSeparatorThreshold(other: ChatMessageData) =
        abs(createdAtEpoch - other.createdAtEpoch) > SEPARATOR_MILLIS

    companion object {
        private const val GAP_MILLIS = 5 * 60 * 1000L
        private const val SEPARATOR_MILLIS = 60 * 60 * 1000L
    }
}
