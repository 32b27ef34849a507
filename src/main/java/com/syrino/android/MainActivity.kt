package com.syrino.android

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.navigation.FragmentNavigator

/**
 * The one activity: FragmentNavigator shows every screen in its container.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtil.attach(this)
        setContentView(R.layout.activity_main)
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
