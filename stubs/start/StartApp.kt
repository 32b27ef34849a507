/*
 * The start command's host (README, "Start"): starts the API and Pusher stand-ins in-process on
 * free loopback ports, points AppConfig at them, launches MainActivity under Robolectric (its
 * host) with the link given as -Dlink, if any, and prints the texts on the screen it shows.
 * The list tests start the app through the same AppHost.
 */
package stubs.start

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syrino.android.MainActivity
import com.syrino.android.models.data.chat.Conversations
import com.syrino.android.models.data.content.DraftComment
import com.syrino.android.presenters.AppConfig
import com.syrino.android.views.navigation.FragmentNavigator
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.api.ApiServer
import stubs.pusher.PusherServer
import java.time.Duration

class AppHost(link: String? = null) {
    val pusher = PusherServer().start()
    val api = ApiServer().start().apply {
        publisher = ApiServer.Publisher { c, e, d -> PusherServer.trigger(pusher.triggerUrl, c, e, d) }
    }
    val controller = run {
        AppConfig.apiBaseUrl = api.baseUrl
        AppConfig.pusherPort = pusher.wsPort
        AppConfig.apiToken = "token-ada"
        // As a new process would: no conversations or draft comment left from an earlier start in
        // this JVM.
        Conversations.clear()
        DraftComment.clear()
        val intent = Intent(if (link == null) Intent.ACTION_MAIN else Intent.ACTION_VIEW, link?.let(Uri::parse),
            RuntimeEnvironment.getApplication(), MainActivity::class.java)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    init {
        await { FragmentNavigator.currentFragment != null }
    }

    fun view(): View = FragmentNavigator.getCurrentFragment().requireView()

    fun await(condition: () -> Boolean) = waitFor(condition)

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    fun settle(): List<String> {
        var last = texts(view())
        var same = 0
        while (same < 25) {
            idle()
            Thread.sleep(20)
            val now = texts(view())
            same = if (now == last) same + 1 else 0
            last = now
        }
        return last
    }

    fun finish() {
        controller.get().finish()
        controller.pause().stop().destroy()
    }

    fun stop() {
        if (!controller.get().isDestroyed) finish()
        api.stop()
        pusher.stop()
    }

    companion object {
        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}

/** Runs the main looper until the condition holds; fails after 10 s, naming the texts on the screen. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out; the screen shows ${FragmentNavigator.currentFragment?.view?.let(AppHost::texts)}" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    @Test
    fun start() {
        val host = AppHost(System.getProperty("link")?.ifBlank { null })
        host.settle().forEach { println(it) }
        host.stop()
    }
}
