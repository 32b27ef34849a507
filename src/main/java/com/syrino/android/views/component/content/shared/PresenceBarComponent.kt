/*
 * Shows the model's members as a sideways row of cells built in code, each a vertical LinearLayout
 * with a rounded avatar above the member's first name.
 */
package com.syrino.android.views.component.content.shared

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.syrino.android.R
import com.syrino.android.extensions.getDp
import com.syrino.android.models.component.content.shared.PresenceBarModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.AsyncRoundedImageView
import com.syrino.android.views.ui.CustomTextView

/**
 * A row of space members, each an avatar above a first name; it scrolls sideways.
 */
class PresenceBarComponent(model: PresenceBarModel) : BaseComponent<PresenceBarComponent, PresenceBarModel>(model) {
    private lateinit var members: LinearLayout

    override fun getLayoutResource() = R.layout.component_presence_bar

    override fun onInitializeLayout(view: View) {
        members = find(R.id.presence_bar_members)
    }

    override fun onRenderLayout() {}

    override fun onPopulateView() {
        // Each dirty render rebuilds the row, so it then matches model.members, also when the list
        // shrinks or empties.
        members.removeAllViews()
        // Avatar edge, e.g. 48 px when pixel_24dp resolves to 24 px; used for both width and
        // height.
        val size = getDp(R.dimen.pixel_24dp) * 2
        for (member in model.members) {
            members.addView(LinearLayout(members.context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setPadding(getDp(R.dimen.pixel_8dp), 0, getDp(R.dimen.pixel_8dp), 0)
                addView(AsyncRoundedImageView(context).apply {
                    // The default avatar is set first and kept for a blank avatarUrl.
                    setImageResource(R.drawable.greyed_default_avatar)
                    if (member.avatarUrl.isNotBlank()) load(member.avatarUrl)
                }, size, size)
                addView(CustomTextView(context).apply { text = member.firstName })
            })
        }
    }
}
