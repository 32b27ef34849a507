/*
 * Static helpers for short view animations: alpha fades and a rotation on the property animator,
 * and a resource animation with an end callback. fadeIn only animates alpha up to 1 from whatever
 * value the view already has, so a view fades in from transparent only if fadeInSetup ran first.
 * Every fade and the rotation last 200 ms, except a fadeOut given its own duration.
 */
package com.syrino.android.views.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.syrino.android.presenters.callbacks.MNAction

object AnimationHelper {
    private const val FADE_MS = 200L

    @JvmStatic
    fun fadeInSetup(view: View) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun fadeIn(vararg views: View) = views.forEach {
        it.visibility = View.VISIBLE
        it.animate().alpha(1f).setDuration(FADE_MS)
    }

    @JvmStatic
    fun fadeOut(vararg views: View) = fadeOut(FADE_MS, *views)

    @JvmStatic
    fun fadeOut(durationMs: Long, vararg views: View) = views.forEach {
        // Visibility is left as it was; only alpha goes down to 0.
        it.animate().alpha(0f).setDuration(durationMs)
    }

    @JvmStatic
    fun rotateImageView(view: View, from: Float, to: Float) {
        view.rotation = from
        view.animate().rotation(to).setDuration(FADE_MS)
    }

    @JvmStatic
    fun runAnimation(view: View, onEnd: MNAction, animRes: Int, durationMs: Long) {
        // The duration set here replaces any duration the resource declares.
        val animation = AnimationUtils.loadAnimation(view.context, animRes)
        animation.duration = durationMs
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            // Only the end of the animation is used; onEnd runs once it finishes.
            override fun onAnimationEnd(animation: Animation) = onEnd.run()
        })
        // The view is made visible first, so the animation can be seen even if the view was hidden
        // or gone.
        view.visibility = View.VISIBLE
        view.startAnimation(animation)
    }
}
