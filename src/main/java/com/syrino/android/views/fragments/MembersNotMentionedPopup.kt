package com.syrino.android.views.fragments

import androidx.appcompat.app.AlertDialog
import com.syrino.android.R
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.data.Person
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.navigation.FragmentNavigator
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks whether to post a comment that mentions members outside the post's space, who will not be
 * notified. The answer (true: post anyway) reaches the screen on top through onFragmentResult,
 * under the request id showAppropriateDialog returns.
 */
object MembersNotMentionedPopup {
    private val nextRequest = AtomicInteger(1)

    @JvmStatic
    fun showAppropriateDialog(members: List<Person>): String {
        val requestId = "members_not_mentioned:" + nextRequest.getAndIncrement()
        val activity = AppUtil.activity ?: return requestId
        val message = if (members.size == 1) getStringTemplate(R.string.member_not_mentioned_template, members[0].fullName)
            else getStringTemplate(R.string.members_not_mentioned_template, members.joinToString { it.fullName })
        AlertDialog.Builder(activity)
            .setTitle(R.string.members_not_mentioned_title)
            .setMessage(message)
            .setPositiveButton(R.string.post_anyway) { _, _ -> answer(requestId, true) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> answer(requestId, false) }
            .setOnCancelListener { answer(requestId, false) }
            .show()
        return requestId
    }

    private fun answer(requestId: String, postAnyway: Boolean) =
        FragmentNavigator.currentFragment?.onFragmentResult(requestId, postAnyway)
}
