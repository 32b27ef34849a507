/*
 * Holds a settings row's avatars, label, line limit and badge as plain properties. It overrides
 * markBusy and markIdle so that onBusyChanged runs after the base class has changed the state,
 * which lets a view redraw whenever the busy state flips.
 */
package com.syrino.android.models.component.settings

import com.syrino.android.models.component.ComponentModel
import com.syrino.android.models.data.AvatarItem
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback

/** A settings row: avatars, a label of up to labelMaxLines lines and an optional badge. */
class SettingsButtonModel : ComponentModel<SettingsButtonModel>() {
    var avatars: List<AvatarItem> = emptyList()
    var label: String = ""
    var labelMaxLines: Int = 1
    var badge: BadgeModel? = null

    var onBusyChanged: MNAction? = null

    fun clearBadge() {
        badge = null
    }

    override fun markBusy(): SettingsButtonModel = super.markBusy().also { MNCallback.safeInvoke(onBusyChanged) }

    override fun markIdle(): SettingsButtonModel = super.markIdle().also { MNCallback.safeInvoke(onBusyChanged) }
}
