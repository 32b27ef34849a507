package com.syrino.android.models.json.data

/**
 * The payload of the feed and post realtime events.
 */
class FeedUpdateData {
    var spaceId: Long = 0L
    var spaceType: String = ""
    var postId: Long = 0L
    var postType: String = ""
    var status: String = ""
    var creatorId: Long = 0L
    var lastSeenFeedIds: Map<String, Long> = emptyMap()
}
