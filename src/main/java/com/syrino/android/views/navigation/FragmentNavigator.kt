/*
 * show builds one add transaction per screen and tags it with the class name and a running
 * counter. It also puts that tag on the back stack when another screen was showing, so the first
 * screen gets no back-stack entry. handleBackPressed lets a screen that implements
 * OnFragmentBackListener decide when to go back. goBack pops one entry, or finishes the activity
 * when the stack is empty.
 */
package com.syrino.android.views.navigation

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.syrino.android.R
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.callbacks.OnFragmentBackListener
import com.syrino.android.views.fragments.component.FullComponentFragment

/**
 * Shows screens in MainActivity's container and takes them back. A screen is added on top of the
 * current one, which is paused, and hidden unless the new one is a popup; back pops the top one.
 */
object FragmentNavigator {
    /**
     * Only grows, so each tag stays unique within the process; for example, the seventh show of a
     * ProfileFragment gets a tag ending "ProfileFragment#6".
     */
    private var nextEntry = 0

    private val host: FragmentActivity?
        get() = AppUtil.activity as? FragmentActivity

    @get:JvmName("findCurrentFragment")
    val currentFragment: FullComponentFragment?
        get() = host?.supportFragmentManager?.findFragmentById(R.id.main_container) as? FullComponentFragment

    @JvmStatic
    fun getCurrentFragment(): FullComponentFragment =
        currentFragment ?: throw IllegalStateException("No screen is showing")

    @JvmStatic
    fun show(fragment: FullComponentFragment) {
        val manager = host?.supportFragmentManager ?: throw IllegalStateException("MainActivity is not running")
        val type = fragment.javaClass
        if (type.isAnnotationPresent(SingleInstanceNavigation::class.java)) {
            // The back-stack name equals the fragment's tag, so an inclusive pop removes that
            // screen and every screen added after it, before the new one is added.
            manager.fragments.firstOrNull { it.javaClass == type }?.tag?.let {
                manager.popBackStackImmediate(it, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }

        val tag = "${type.name}#${nextEntry++}"
        val current = manager.findFragmentById(R.id.main_container)
        val transaction = manager.beginTransaction().add(R.id.main_container, fragment, tag)
        if (current != null) {
            // A popup leaves the screen beneath visible. In both cases that screen is capped at
            // STARTED, which pauses it and stops its render loop.
            if (!type.isAnnotationPresent(PopupNavigation::class.java)) transaction.hide(current)
            transaction.setMaxLifecycle(current, Lifecycle.State.STARTED).addToBackStack(tag)
        }
        // commit is asynchronous, while the single-instance pop above takes effect immediately.
        transaction.commit()
    }

    @JvmStatic
    fun handleBackPressed() {
        val current = currentFragment
        // The listener gets goBack as a continuation and may delay it or never call it.
        if (current is OnFragmentBackListener) current.onBack { goBack() } else goBack()
    }

    private fun goBack() {
        val activity = host ?: return
        val manager = activity.supportFragmentManager
        if (manager.backStackEntryCount > 0) manager.popBackStack() else activity.finish()
    }
}
