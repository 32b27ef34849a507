package com.syrino.android.views.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of an MNAdapter list. */
open class MNViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
