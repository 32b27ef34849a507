package com.syrino.android

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.User
import com.syrino.android.models.data.chat.Conversations
import com.syrino.android.presenters.link.DeepLinkManager
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.pusher.RealtimeSession
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.fragments.chat.ConversationListFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.utils.DialogUtil

/**
 * The one activity: FragmentNavigator shows every screen in its container. It starts the session
 * (the signed-in user and the community from the API, the session's realtime channels) and shows
 * the screen its intent's link names, else the conversation list.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtil.attach(this)
        setContentView(R.layout.activity_main)
        // Launched, or opened with a link: an intent with neither only hosts screens.
        if (savedInstanceState == null && (intent.action == Intent.ACTION_MAIN || intent.data != null))
            User.current().refresh({ Community.current().refresh({ onSessionLoaded() }, { onSessionError(it) }) }, { onSessionError(it) })
    }

    private fun onSessionLoaded() {
        RealtimeSession.registerSessionChannels()
        val link = intent?.dataString ?: return ConversationListFragment().show()
        DeepLinkManager.handleLink(link, true) {
            if (it.isSuccess()) return@handleLink
            ConversationListFragment().show()
            DialogUtil.showError(it.originalError)
        }
    }

    private fun onSessionError(error: CommandError) = DialogUtil.showError(error) { finish() }

    override fun onDestroy() {
        // The session ends with the activity; a later start loads the conversations afresh.
        if (isFinishing) {
            Conversations.clear()
            RealtimeSession.unregisterSessionChannels()
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        FragmentNavigator.currentFragment?.onUpdateFragmentView(intent)
    }

    override fun onRestart() {
        super.onRestart()
        FragmentNavigator.currentFragment?.onMainFragmentResume()
    }

    @Deprecated("Back goes through FragmentNavigator")
    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onBackPressed() = FragmentNavigator.handleBackPressed()
}
