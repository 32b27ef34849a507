/*
 * Attaches a title and adds an empty avatar header, then requests the member whose id
 * createForUser put in a Bundle. On success the header model is filled and marked dirty so the
 * render loop draws it. On failure an error dialog is shown.
 */
package com.syrino.android.views.fragments.profile

import android.os.Bundle
import com.syrino.android.models.component.headers.AvatarHeaderModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.views.component.headers.AvatarHeaderComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.utils.DialogUtil

/**
 * A member's profile: their avatar and name, loaded from the API.
 */
class ProfileFragment : FullComponentFragment() {
    private val header = AvatarHeaderComponent(AvatarHeaderModel())

    override fun onSetupComponents() {
        TitleComponent(TitleModel.createFor(this)).attachToFragment(this)
        addBodyComponent(header)
        // requireArguments throws if the fragment was not built through createForUser.
        NetworkPresenter.getMember(this, requireArguments().getLong(USER_ID), { member ->
            header.model.apply {
                title = member.name
                avatarUrl = member.avatarUrl
                // Only marks the model dirty; the header redraws on the next render pass, not
                // here.
                markDirty()
            }
        }, { DialogUtil.showError(it) })
    }

    companion object {
        private const val USER_ID = "user_id"

        @JvmStatic
        fun createForUser(userId: Long) = ProfileFragment().apply { arguments = Bundle().apply { putLong(USER_ID, userId) } }
    }
}
