/*
 * Static view helpers. They set one click listener or VISIBLE on many views, apply equal padding
 * on all sides, look up a dimension, and do two colour calculations.
 */
package com.syrino.android.views.utils

import android.graphics.Color
import android.view.View
import com.syrino.android.extensions.getDp

object ViewHelper {
    @JvmStatic
    fun setOnClickToViews(listener: View.OnClickListener, vararg views: View) {
        views.forEach { it.setOnClickListener(listener) }
    }

    @JvmStatic
    fun showViews(vararg views: View) {
        views.forEach { it.visibility = View.VISIBLE }
    }

    @JvmStatic
    fun alterPaddingAll(view: View, padding: Int) {
        view.setPadding(padding, padding, padding, padding)
    }

    @JvmStatic
    fun getDimen(resId: Int): Int = getDp(resId)

    @JvmStatic
    fun adjustColorAlpha(color: Int, alpha: Float): Int =
        Color.argb((alpha * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))

    @JvmStatic
    fun blendColors(from: Int, to: Int, ratio: Float): Int {
        // A ratio of 0 returns from and a ratio of 1 returns to. Red 200 blended to red 0 at 0.25
        // gives 200 × 0.75 + 0 × 0.25 = 150. The result is always fully opaque.
        val inverse = 1f - ratio
        return Color.rgb(
            (Color.red(from) * inverse + Color.red(to) * ratio).toInt(),
            (Color.green(from) * inverse + Color.green(to) * ratio).toInt(),
            (Color.blue(from) * inverse + Color.blue(to) * ratio).toInt())
    }
}
