package com.syrino.android.views.widgets

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves space pixels after each row: below it in a vertical list, to its right otherwise.
 */
class SpaceDecoration(private val space: Int, private val vertical: Boolean) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (vertical) outRect.bottom = space else outRect.right = space
    }
}
