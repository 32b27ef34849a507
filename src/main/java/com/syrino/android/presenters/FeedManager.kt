package com.syrino.android.presenters

import com.syrino.android.models.constants.SpaceType

/**
 * What the realtime events tell about the community's feeds, by space id: the last-seen item id of
 * each feed, whether a space's feed has activity the user has not seen, whether it has new events,
 * and whether its live events are due to be fetched again by the screen that shows it. Used on
 * the UI thread.
 */
object FeedManager {
    private val lastSeenFeedIds = mutableMapOf<Long, Map<String, Long>>()
    private val seenSinceCheck = mutableSetOf<Long>()
    private val newActivity = mutableSetOf<Long>()
    private val newEvents = mutableSetOf<Long>()
    private val liveEventChecks = mutableSetOf<Long>()

    @JvmStatic
    fun isFeedInContext(spaceId: Long, spaceType: SpaceType?): Boolean = spaceId > 0 && spaceType != null

    @JvmStatic
    fun updateGlobalLastSeenFeedIds(spaceId: Long, feedIds: Map<String, Long>) {
        lastSeenFeedIds[spaceId] = lastSeenFeedIds[spaceId].orEmpty() + feedIds
        seenSinceCheck += spaceId
    }

    @JvmStatic
    fun checkFeedHasNewActivity(spaceId: Long) {
        if (seenSinceCheck.remove(spaceId)) newActivity -= spaceId else newActivity += spaceId
    }

    @JvmStatic
    fun hasNewActivity(spaceId: Long): Boolean = spaceId in newActivity

    @JvmStatic
    fun setHasNewEvents(spaceId: Long, hasNewEvents: Boolean) {
        if (hasNewEvents) newEvents += spaceId else newEvents -= spaceId
    }

    @JvmStatic
    fun hasNewEvents(spaceId: Long): Boolean = spaceId in newEvents

    @JvmStatic
    fun checkForLiveEvents(spaceId: Long) {
        liveEventChecks += spaceId
    }

    @JvmStatic
    fun takeLiveEventsCheck(spaceId: Long): Boolean = liveEventChecks.remove(spaceId)
}
