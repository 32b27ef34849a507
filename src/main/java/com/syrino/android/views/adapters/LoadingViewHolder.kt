/*
 * Builds the loader row in code: a full-width FrameLayout with a spinner centred in it, sized in
 * dp.
 */
package com.syrino.android.views.adapters

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.models.utils.MNColor
import com.syrino.android.views.ui.SpinnerView

/**
 * The loader row of a paged list: a spinner centred in a full-width row.
 */
class LoadingViewHolder(context: Context) : RecyclerView.ViewHolder(FrameLayout(context)) {
    private val spinner = SpinnerView(context)

    init {
        // A RecyclerView row needs RecyclerView.LayoutParams; full width lets the spinner centre
        // in the list.
        itemView.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        (itemView as FrameLayout).addView(spinner, FrameLayout.LayoutParams(0, 0, Gravity.CENTER))
        // The spinner was added at zero size, so this 32 dp default is what gives it its size.
        setSpinnerSize(32)
    }

    fun setSpinnerColor(style: Int) {
        // Style 0 is white; any other value gives grey_5.
        spinner.setColor(if (style == 0) MNColor.white else MNColor.grey_5)
    }

    fun setSpinnerSize(sizeDp: Int) {
        // E.g. 32 dp at density 2.0 gives 64 px; fractions are truncated.
        val px = (sizeDp * itemView.resources.displayMetrics.density).toInt()
        spinner.layoutParams = spinner.layoutParams.apply { width = px; height = px }
    }
}
