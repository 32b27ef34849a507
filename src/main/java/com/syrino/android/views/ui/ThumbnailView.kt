/*
 * Stacks a centre-cropped image that fills the frame beneath a play icon that is centred and
 * starts hidden. Callers load the picture by URL and show or hide the icon. setRounding can also
 * clip the whole frame, image included, to rounded corners through an outline.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import com.syrino.android.R
import com.syrino.android.extensions.visible
import com.syrino.android.models.data.CornerRadius

/**
 * A picture loaded from a URL, with rounded corners and a play icon for videos.
 */
class ThumbnailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val image = AsyncImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val playIcon = IconView(context).apply { setImageResource(R.drawable.play_24) }

    init {
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(playIcon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        playIcon.visible(false)
    }

    fun setRounding(radius: CornerRadius) {
        outlineProvider = object : ViewOutlineProvider() {
            // The outline is built from the view's width and height each time the framework asks
            // for it, so the rounding follows later resizes.
            override fun getOutline(view: View, outline: Outline) =
                outline.setRoundRect(0, 0, view.width, view.height, radius.radiusPx)
        }
        // An outline on its own only shapes shadows; clipping to it is what cuts the image's
        // corners.
        clipToOutline = true
    }

    fun loadThumbnail(url: String) = image.load(url)

    fun togglePlayIcon(show: Boolean) = playIcon.visible(show)
}
