/*
 * Shows an image from a URL over the whole screen in a DialogFragment. createUsingUrl stores the
 * URL in a field, onCreateView loads it into a fit-centred image view that dismisses on tap, and
 * show attaches the dialog to the current activity's fragment manager.
 */
package com.syrino.android.views.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.syrino.android.R
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.ui.AsyncImageView

/**
 * An image on the whole screen; a tap closes it.
 */
class ViewImageDialog : DialogFragment() {
    /**
     * Set only by createUsingUrl before showing; empty by default.
     */
    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        AsyncImageView(inflater.context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            load(url)
            setOnClickListener { dismiss() }
        }

    /**
     * Casts AppUtil.activity to FragmentActivity, so it must be one; the class name serves as the
     * fragment tag.
     */
    fun show() = show((AppUtil.activity as FragmentActivity).supportFragmentManager, ViewImageDialog::class.java.name)

    companion object {
        @JvmStatic
        fun createUsingUrl(url: String) = ViewImageDialog().apply { this.url = url }
    }
}
