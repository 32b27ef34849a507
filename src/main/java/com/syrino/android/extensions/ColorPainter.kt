/*
 * paint turns a color resource into a color through AppUtil's context and tints the drawable,
 * doing nothing for null. paintColor sets a color filter on an image view.
 */
package com.syrino.android.extensions

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.syrino.android.presenters.utils.AppUtil

/**
 * Tints drawables and image views.
 */
object ColorPainter {
    @JvmStatic
    fun paint(drawable: Drawable?, colorRes: Int) {
        drawable.paintColor(ContextCompat.getColor(AppUtil.context, colorRes))
    }

    @JvmStatic
    fun paintColor(view: ImageView, color: Int) {
        view.setColorFilter(color)
    }
}
