/*
 * Shows a SettingsButtonModel as a row of avatars, a label and a badge, with a spinner while busy.
 * onInitializeLayout ties the model's busy change to a full render and populate, so a flip updates
 * both the spinner and the badge. onRenderLayout sets the line limit, dimming and spinner.
 * onPopulateView refills the label, badge and avatar row.
 */
package com.syrino.android.views.component.settings

import android.view.View
import android.widget.LinearLayout
import com.syrino.android.R
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.settings.SettingsButtonModel
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.AsyncRoundedImageView
import com.syrino.android.views.ui.BadgeView
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.ui.SpinnerView

/**
 * A tappable settings row: avatars, label, badge, and a spinner in place of the badge while busy.
 * Each avatar view loads its picture and carries its address as its tag.
 */
class SettingsButtonComponent(model: SettingsButtonModel) :
    BaseComponent<SettingsButtonComponent, SettingsButtonModel>(model) {

    private lateinit var avatars: LinearLayout
    private lateinit var label: CustomTextView
    private lateinit var badge: BadgeView
    private lateinit var spinner: SpinnerView

    override fun getLayoutResource(): Int = R.layout.component_settings_button

    override fun onInitializeLayout(view: View) {
        avatars = find(R.id.settings_button_avatars)
        label = find(R.id.settings_button_label)
        badge = find(R.id.settings_button_badge)
        spinner = find(R.id.settings_button_spinner)
        // Assigns the model's single onBusyChanged action, replacing any earlier one.
        model.onBusyChanged = MNAction { renderAndPopulate() }
    }

    override fun onRenderLayout() {
        label.maxLines = model.labelMaxLines
        // A disabled row is drawn at half opacity.
        rootView.alpha = if (model.isEnabled) 1f else 0.5f
        spinner.visible(model.isBusy)
    }

    override fun onPopulateView() {
        label.text = model.label
        badge.badgeModel = model.badge
        badge.visible(model.badge != null && !model.isBusy)
        // The avatar row is rebuilt from scratch on each populate, so repeated populates do not
        // stack avatars.
        avatars.removeAllViews()
        val size = getDp(R.dimen.pixel_24dp)
        for (avatar in model.avatars) {
            // Each avatar is a pixel_24dp square with an end margin of a third of that size, by
            // integer division; for example, 72 px gives a 24 px margin.
            avatars.addView(AsyncRoundedImageView(rootView.context).apply { tag = avatar.url; load(avatar.url) },
                LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 3 })
        }
    }
}
