/*
 * Tests Realtime channel registration against a local PusherServer and a small HttpServer that
 * answers the channel auth endpoint. The auth server records each request's Authorization header
 * before passing the exchange to PusherAuth.Handler, so a test can see whether a user token was
 * sent. Every channel made through register is kept in channels and unregistered in tearDown
 * before both servers stop. startApp attaches a fresh activity, adding a fragment to it only when
 * showScreen is true.
 */
package com.syrino.android.realtime

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.sun.net.httpserver.HttpServer
import com.syrino.android.presenters.AppConfig
import com.syrino.android.presenters.network.pusher.Realtime
import com.syrino.android.presenters.network.pusher.RealtimeChannel
import com.syrino.android.presenters.network.pusher.events.InstallationEvent
import com.syrino.android.presenters.utils.AppUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.pusher.PusherAuth
import stubs.pusher.PusherServer
import stubs.start.waitFor as await
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class RealtimeTest {
    /**
     * These fields are created per test instance, so each test gets its own servers.
     */
    private val server = PusherServer().start()
    /**
     * The list is safe for concurrent use because headers are added on the HTTP server's thread
     * while the test thread reads them.
     */
    private val authHeaders = CopyOnWriteArrayList<String?>()
    /**
     * Port 0 lets the system pick a free port, read back through auth.address.port in setUp.
     */
    private val auth = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/api/pusher/auth") {
            authHeaders += it.requestHeaders.getFirst("Authorization")
            PusherAuth.Handler().handle(it)
        }
        start()
    }
    private val channels = mutableListOf<RealtimeChannel>()

    @Before
    fun setUp() {
        AppConfig.pusherPort = server.wsPort
        // The base URL ends in /api, so the auth request reaches the /api/pusher/auth context
        // above.
        AppConfig.apiBaseUrl = "http://localhost:${auth.address.port}/api"
        startApp(showScreen = true)
    }

    @After
    fun tearDown() {
        channels.forEach { it.unregisterChannel() }
        auth.stop(0)
        server.stop()
    }

    @Test
    fun triggeredEventReachesTheListenerOfASubscribedPrivateChannel() {
        var confirmed = 0
        val channel = register("private-installation-1", userAuth = true)
        channel.registerEventListener(InstallationEvent { confirmed++ })
        awaitSubscribers("private-installation-1", 1)
        // Exactly one auth request was made, and it carried the current token as a Bearer header.
        assertEquals(listOf("Bearer ${AppConfig.apiToken}"), authHeaders)

        PusherServer.trigger(server.triggerUrl, "private-installation-1", "confirmed", "{}")
        await { confirmed == 1 }
        assertTrue(Realtime.isChannelRegistered("private-installation-1"))
        assertEquals(channel, Realtime.getChannel("private-installation-1"))
    }

    @Test
    fun channelAuthorisedWithoutUserSendsNoToken() {
        register("private-installation-2", userAuth = false)
        awaitSubscribers("private-installation-2", 1)
        // Without user auth the request still arrives, but with no Authorization header.
        assertEquals(listOf<String?>(null), authHeaders)
    }

    @Test
    fun unregisteredChannelGetsNothing() {
        var confirmed = 0
        // A second channel stays registered, to show that unregistering one channel leaves the
        // other subscribed.
        register("private-installation-5")
        val channel = register("private-installation-3")
        channel.registerEventListener(InstallationEvent { confirmed++ })
        awaitSubscribers("private-installation-3", 1)
        channel.unregisterChannel()
        assertFalse(Realtime.isChannelRegistered("private-installation-3"))
        awaitSubscribers("private-installation-3", 0)
        assertEquals(1, server.subscriberCount("private-installation-5"))

        PusherServer.trigger(server.triggerUrl, "private-installation-3", "confirmed", "{}")
        // No event should arrive, so there is nothing to wait for; settle idles for a while before
        // the count is checked.
        settle()
        assertEquals(0, confirmed)
    }

    @Test
    fun eventsBeforeTheAppIsReadyAreDropped() {
        // An activity with no fragment replaces the one from setUp, and events reaching the
        // channel in this state are not delivered.
        startApp(showScreen = false)
        var confirmed = 0
        register("private-installation-4").registerEventListener(InstallationEvent { confirmed++ })
        awaitSubscribers("private-installation-4", 1)

        PusherServer.trigger(server.triggerUrl, "private-installation-4", "confirmed", "{}")
        settle()
        assertEquals(0, confirmed)

        // Attaching an activity with a screen again lets the next event reach the same listener,
        // which stayed registered.
        startApp(showScreen = true)
        PusherServer.trigger(server.triggerUrl, "private-installation-4", "confirmed", "{}")
        await { confirmed == 1 }
    }

    private fun startApp(showScreen: Boolean) {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow adds the empty fragment at once, so the activity already has it when
        // AppUtil.attach runs.
        if (showScreen) activity.supportFragmentManager.beginTransaction().add(Fragment(), "screen").commitNow()
        AppUtil.attach(activity)
    }

    private fun register(name: String, userAuth: Boolean = true) =
        RealtimeChannel.createPrivate(name, userAuth).also { channels += it; Realtime.register(it) }

    private fun awaitSubscribers(channel: String, count: Int) = await { server.subscriberCount(channel) == count }

    /**
     * Ten rounds of idling the main looper with 30 ms sleeps give about 300 ms for a stray event
     * to arrive.
     */
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) }
}
