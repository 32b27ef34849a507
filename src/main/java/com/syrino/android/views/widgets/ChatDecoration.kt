/*
 * Sets only the top offset of each data row in a chat list. The offset is chosen by the type of
 * model the sequencer holds at that row's data index. Rows the adapter does not treat as data get
 * no offset, nor do rows without a position.
 */
package com.syrino.android.views.widgets

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.R
import com.syrino.android.extensions.getDp
import com.syrino.android.models.component.chat.detail.ChatAttributionModel
import com.syrino.android.models.component.chat.detail.ChatComponentModel
import com.syrino.android.models.component.chat.detail.ChatSeparatorModel
import com.syrino.android.models.data.chat.ChatSequencer
import com.syrino.android.views.adapters.component.ComponentAdapter

/**
 * Spaces a conversation's rows: wide above a separator, medium above an attribution, narrow
 * between the messages of a group.
 */
class ChatDecoration(
    private val adapter: ComponentAdapter<ChatComponentModel>,
    private val sequencer: ChatSequencer
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // RecyclerView resets outRect to zero before each call, so returning early leaves a row
        // with no position, or a non-data row, without any offset.
        if (position == RecyclerView.NO_POSITION || !adapter.isDataItem(position)) return
        val index = adapter.getDataIndex(position)
        // If the data index reaches past the sequencer's items, nothing is read and the row gets
        // no offset.
        if (index >= sequencer.count) return
        // Any other model, such as a message, gets four times the 1dp dimension, i.e. 4dp.
        outRect.top = when (sequencer.getItem(index)) {
            is ChatSeparatorModel -> getDp(R.dimen.pixel_24dp)
            is ChatAttributionModel -> getDp(R.dimen.pixel_16dp)
            else -> getDp(R.dimen.pixel_1dp) * 4
        }
    }
}
