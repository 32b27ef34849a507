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

    /** A feed is in context when it is a space of a kind the app shows. */
    @JvmStatic
    fun isFeedInContext(spaceId: Long, spaceType: SpaceType?): Boolean = spaceId > 0 && spaceType != null

    /** The user has seen the feeds up to these ids (by feed name), on this or another device. */
    @JvmStatic
    fun updateGlobalLastSeenFeedIds(spaceId: Long, feedIds: Map<String, Long>) {
        lastSeenFeedIds[spaceId] = lastSeenFeedIds(spaceId) + feedIds
        seenSinceCheck += spaceId
    }

    @JvmStatic
    fun lastSeenFeedIds(spaceId: Long): Map<String, Long> = lastSeenFeedIds[spaceId].orEmpty()

    /**
     * A check that follows a last-seen update finds the feed seen; any other check follows an
     * update of the feed and finds new activity.
     */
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

    /** The space's events changed: its live events are to be fetched again. */
    @JvmStatic
    fun checkForLiveEvents(spaceId: Long) {
        liveEventChecks += spaceId
    }

    /** Whether the space's live events are due to be fetched; asking clears it. */
    @JvmStatic
    fun takeLiveEventsCheck(spaceId: Long): Boolean = liveEventChecks.remove(spaceId)
}
