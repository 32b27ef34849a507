/*
 * load records the latest URL and decodes the bitmap on a two-thread pool shared by all instances,
 * then posts the result to the UI thread. A result is applied only while the view still wants the
 * same URL, so a view reused for a newer URL keeps the newer request's image. A blank URL clears
 * the image at once.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.syrino.android.presenters.utils.AppUtil
import java.net.URL
import java.util.concurrent.Executors

/**
 * An image view that loads its picture from a URL off the main thread.
 */
open class AsyncImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var url: String? = null

    fun load(url: String) {
        this.url = url
        if (url.isBlank()) return setImageDrawable(null)
        loader.execute {
            // Any failure while opening or decoding gives null, which leaves the current image in
            // place.
            val bitmap = runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
            AppUtil.runOnUiThread { if (this.url == url && bitmap != null) setImageBitmap(bitmap) }
        }
    }

    private companion object {
        val loader = Executors.newFixedThreadPool(2)
    }
}
