/*
 * Checks, inside a running AppHost, which private Pusher channels the app holds as a conversation,
 * the session and the host itself end, and how events published on the network channel set
 * FeedManager flags. withApp waits until the user, network and conversation-10 channels each have
 * exactly one subscriber. It then runs the test body and stops the host in a finally block, so
 * each test starts from the same three subscriptions and the host is stopped even when an
 * assertion fails.
 */
package com.syrino.android.list

import com.syrino.android.models.data.chat.Conversations
import com.syrino.android.presenters.FeedManager
import com.syrino.android.presenters.network.pusher.RealtimeSession
import com.syrino.android.presenters.network.pusher.events.InstallationEvent
import com.syrino.android.views.navigation.FragmentNavigator
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.pusher.PusherServer
import stubs.start.AppHost

@RunWith(RobolectricTestRunner::class)
class SessionEventsTest {
    private fun withApp(test: (AppHost) -> Unit) = AppHost().run {
        try {
            // Waiting for a count of exactly 1 on every channel means no test begins while a
            // subscription is still in flight; a duplicate subscription would keep this condition
            // false.
            await { listOf("private-user-1", "private-network-100", "private-conversation-10").all { pusher.subscriberCount(it) == 1 } }
            test(this)
        } finally {
            stop()
        }
    }

    /**
     * Sends event with its JSON data on channel through this host's Pusher trigger URL.
     */
    private fun AppHost.publish(channel: String, event: String, data: String) = PusherServer.trigger(pusher.triggerUrl, channel, event, data)

    @Test
    fun sessionAndConversationChannelsAreLeftWhenTheirOwnersEnd() = withApp { host ->
        Conversations.archive(FragmentNavigator.getCurrentFragment(), 10) {}
        host.await { host.pusher.subscriberCount("private-conversation-10") == 0 }
        host.finish()
        // All listed channels, including conversation 11, must drop to zero subscribers once the
        // host finishes.
        host.await { listOf("private-user-1", "private-network-100", "private-conversation-11").all { host.pusher.subscriberCount(it) == 0 } }
    }

    @Test
    fun sessionChannelsRegisterAfterAConversationChannel() = withApp { host ->
        RealtimeSession.unregisterSessionChannels()
        host.await { host.pusher.subscriberCount("private-user-1") == 0 }
        // A conversation channel is registered before the session channels return, so registering
        // the session channels is tested while another private channel already exists.
        RealtimeSession.registerPrivateEventListener("private-conversation-11", InstallationEvent {})
        RealtimeSession.registerSessionChannels()
        host.await { host.pusher.subscriberCount("private-user-1") == 1 }
    }

    @Test
    fun aFeedUpdateOnTheNetworkChannelFlagsTheCommunityFeed() = withApp { host ->
        host.publish("private-network-100", "feed_update", """{"spaceId":200,"spaceType":"Circle"}""")
        host.await { FeedManager.hasNewActivity(100) }
    }

    @Test
    fun aNewEventPostFromAnotherMemberFlagsNewEvents() = withApp { host ->
        host.publish("private-network-100", "new_post",
            """{"spaceId":201,"spaceType":"Course","postType":"event","status":"posted","creatorId":2}""")
        host.await { FeedManager.hasNewEvents(201) }
        // Right after space 201 is flagged by the new_post event, the live-events check for it is
        // expected to be taken as true.
        assertTrue(FeedManager.takeLiveEventsCheck(201))
    }
}
