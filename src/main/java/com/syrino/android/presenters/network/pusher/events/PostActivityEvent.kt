package com.syrino.android.presenters.network.pusher.events

import android.os.Bundle
import com.syrino.android.extensions.withPostId
import com.syrino.android.models.constants.SpaceTypeString
import com.syrino.android.models.data.User
import com.syrino.android.models.global.AppModel
import com.syrino.android.presenters.FeedManager
import com.syrino.android.presenters.network.pusher.RealtimeEvent
import com.syrino.android.presenters.utils.BroadcastUtil
import com.syrino.android.presenters.utils.JsonConverter
import com.syrino.android.views.fragments.content.PostDetailFragment
import com.syrino.android.views.navigation.FragmentNavigator

/**
 * Handle post-related network events.
 */
class PostActivityEvent : RealtimeEvent()
{
    // List of pusher event topics to subscribe to.
    override val events: Array<String>
        get() = arrayOf("new_post", "update_post", "remove_post")

    override fun parseAndProcess(eventName: String, json: String)
    {
        if (!isApplicationReady()) return

        // Parse the event data from the JSON string.
        val feedData = JsonConverter.deserializeFeedUpdateData(json)
        // Only the "new_post" branch uses spaceType.
        val spaceType = SpaceTypeString.toSpaceType(feedData.spaceType)

        // Respond to a post update.
        when (eventName) {
            "update_post" -> {

                val fragment = FragmentNavigator.getCurrentFragment()

                // Send the updated post detail to the detail fragment.
                if (fragment is PostDetailFragment) {
                    val args = Bundle().withPostId(feedData.postId)
                    // Only the post ID is broadcast. Receivers get no post contents from this
                    // event.
                    BroadcastUtil.sendLocalBroadcast("event:data:post_update", args)
                }
            }
            "remove_post" -> {
                // Remove posts from the model if needed.
                AppModel.getInstance().removePostInModels(feedData.postId)
                // Removing an event post triggers a live-events check for its space. Other post
                // types only leave the models.
                if (feedData.postType == "event")
                    FeedManager.checkForLiveEvents(feedData.spaceId)
            }
            "new_post" -> {
                // Notify of new events if not the post creator.
                if (feedData.status != "posted") return
                // Only event posts set the new-events flag.
                if (feedData.postType != "event") return
                // A user is not notified about an event they created.
                if (feedData.creatorId == User.current().id) return
                if (!FeedManager.isFeedInContext(feedData.spaceId, spaceType))
                    // Posts in feeds outside the current context are ignored.
                    return

                // Indicate and check for events.
                FeedManager.setHasNewEvents(feedData.spaceId, true)
                // The flag is set before the live-events check runs.
                FeedManager.checkForLiveEvents(feedData.spaceId)
            }
        }
    }
}
