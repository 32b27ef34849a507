package com.syrino.android.presenters.network.pusher.events

import android.os.Bundle
import com.syrino.android.extensions.withSpaceId
import com.syrino.android.models.constants.SpaceTypeString
import com.syrino.android.models.data.User
import com.syrino.android.models.data.chat.Conversations
import com.syrino.android.models.json.data.CourseProgressData
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.space.CourseData
import com.syrino.android.presenters.FeedManager
import com.syrino.android.presenters.NotificationManager
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.pusher.RealtimeEvent
import com.syrino.android.presenters.utils.BroadcastUtil
import com.syrino.android.presenters.utils.CourseHelper
import com.syrino.android.presenters.utils.JsonConverter
import com.syrino.android.views.navigation.FragmentNavigator

/**
 * Listen for user update network events.
 */
class UserActivityEvent : RealtimeEvent()
{
    // List of pusher event topics to subscribe to.
    override val events: Array<String>
        get() {
            // Each name here must match a branch below. Names with no branch are received and
            // ignored.
            return arrayOf("feed_seen", "events_seen", "past_due_subscriptions_updated",
                    "new_persistent_notification", "toggle_coursework_available",
                    "update_persistent_notification", "update_conversation_unread_count")
        }

    override fun parseAndProcess(eventName: String, json: String)
    {
        // Events that arrive before the application is ready are dropped, not queued.
        if (!isApplicationReady()) return

        // Respond to the user eventName as appropriate.
        when (eventName) {
            "feed_seen" -> {

                // Parse the event data from the JSON string.
                val updateData = JsonConverter.deserializeFeedUpdateData(json)
                // Each branch parses its own payload, so a payload shape only matters for the
                // event that carries it.
                val spaceType = SpaceTypeString.toSpaceType(updateData.spaceType)

                // Update the feeds only for valid feed contexts.
                if (!FeedManager.isFeedInContext(updateData.spaceId, spaceType)) return

                // Update updated feeds, then check for activity.
                FeedManager.updateGlobalLastSeenFeedIds(updateData.spaceId, updateData.lastSeenFeedIds)
                // The last-seen IDs are updated first so that this check compares against them.
                FeedManager.checkFeedHasNewActivity(updateData.spaceId)
            }
            "update_persistent_notification", "new_persistent_notification" -> {
                // Parse the event data from the JSON string and send it to notifications.
                NotificationManager.addOrUpdateNotification(JsonConverter.deserializeNotificationDataMap(json))
                // The broadcast follows the add or update, so receivers read the new notification
                // data.
                NotificationManager.broadcastNotificationUpdate()
            }
            "events_seen" -> {

                // Parse the event data from the JSON string.
                val updateData = JsonConverter.deserializeFeedUpdateData(json)
                val spaceType = SpaceTypeString.toSpaceType(updateData.spaceType)

                // Update the feeds only for valid feed contexts.
                if (!FeedManager.isFeedInContext(updateData.spaceId, spaceType)) return

                // Remove the indicator flag for new events if needed.
                FeedManager.setHasNewEvents(updateData.spaceId, false)
            }
            "past_due_subscriptions_updated" -> User.current().refresh({ onUserRefreshed() }, { onUserRefreshError(it) })
            "toggle_coursework_available" -> {

                // Parse the event data from the JSON string.
                val updateData = JsonConverter.deserializeFeedUpdateData(json)

                // Coursework updates are acted on only when the current fragment shows that space.
                if (!FragmentNavigator.getCurrentFragment().isSpaceInContext(updateData.spaceId)) return

                // Indicate that new coursework is available.
                CourseHelper.setHasNewCoursework(updateData.spaceId, true)
                // The new-coursework flag is set before the course data fetch starts and does not
                // depend on the fetch result.
                CourseHelper.fetchAllCourseData(null, updateData.spaceId, { progressData, courseData, listData -> onCourseData(progressData, courseData, listData) }, { onCourseError(it) })

                // Send status update to dynamic fragments.
                val args = Bundle().withSpaceId(updateData.spaceId)
                // The coursework and header receivers each get their own bundle carrying the same
                // space ID.
                BroadcastUtil.sendLocalBroadcast("event:data:coursework_activity", args)
                BroadcastUtil.sendLocalBroadcast("event:data:header_activity", Bundle().withSpaceId(updateData.spaceId))
            }
            "update_conversation_unread_count" -> {
                // Parse the event data from the JSON string and send it to conversations.
                Conversations.updateFromRealtime(JsonConverter.deserializeNotificationUnreadCountMap(json))
            }
        }
    }

    private fun onCourseData(progressData: CourseProgressData, courseData: CourseData, listData: ListData) {
    }

    private fun onCourseError(error: CommandError) {
    }

    private fun onUserRefreshError(error: CommandError) {
    }

    private fun onUserRefreshed() {
    }
}
