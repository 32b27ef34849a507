/*
 * Handles "feed_update" realtime events. It parses the JSON payload, ignores updates for feeds
 * that are not in context, and asks FeedManager to check for new activity. The check targets the
 * updated space when the current fragment shows it, and the current community otherwise.
 */
package com.syrino.android.presenters.network.pusher.events

import com.syrino.android.models.constants.SpaceTypeString
import com.syrino.android.models.data.Community
import com.syrino.android.presenters.FeedManager
import com.syrino.android.presenters.network.pusher.RealtimeEvent
import com.syrino.android.presenters.utils.JsonConverter
import com.syrino.android.views.navigation.FragmentNavigator

/**
 * Listen for feed update network events.
 */
class FeedActivityEvent : RealtimeEvent()
{
    // List of pusher event topics to subscribe to.
    override val events: Array<String>
        get() = arrayOf("feed_update")

    override fun parseAndProcess(eventName: String, json: String)
    {
        if (!isApplicationReady()) return

        // Parse the event data from the JSON string.
        val updateData = JsonConverter.deserializeFeedUpdateData(json)

        val spaceType = SpaceTypeString.toSpaceType(updateData.spaceType)

        // Both the space id and the converted space type come from the payload, so parsing has to
        // happen before this filter.
        if (!FeedManager.isFeedInContext(updateData.spaceId, spaceType))
                return

        FeedManager.checkFeedHasNewActivity(
                when {
                    // For example, an update for space 42 checks 42 if the open fragment shows
                    // that space, and the current community's id if it does not.
                    FragmentNavigator.getCurrentFragment().isSpaceInContext(
                            updateData.spaceId) -> updateData.spaceId
                    else -> Community.current().id
                })
    }
}
