/*
 * A screen for writing a new post, with a send icon in its title bar and two edit fields. publish
 * uses the title model's busy flag to block double sends, converts the text into a paragraph, and
 * sends the trimmed title and the body to the current community. On success it shows a toast and
 * goes back; on failure it clears the busy flag and shows the error.
 */
package com.syrino.android.views.fragments

import com.syrino.android.R
import com.syrino.android.models.component.generic.EditModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.data.Community
import com.syrino.android.models.utils.HtmlUtil
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.views.component.generic.EditComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.utils.DialogUtil

/**
 * Writes a new post in the community: a title and a text, posted from the title bar.
 */
class PostFragment : FullComponentFragment() {
    private val titleModel = TitleModel.createFor(this).setTitle(R.string.new_post)
    private val titleField = EditModel().setTitleText(R.string.post_title)
    private val bodyField = EditModel().setTitleText(R.string.post_text)

    override fun onSetupComponents() {
        titleModel.setPrimaryRightIcon(R.drawable.send_24) { publish() }
        TitleComponent(titleModel).attachToFragment(this)
        addBodyComponent(EditComponent(titleField))
        addBodyComponent(EditComponent(bodyField))
    }

    private fun publish() {
        // A second tap while a request is in flight returns here. The flag is cleared only on
        // failure, because success leaves the screen.
        if (titleModel.isBusy) return
        titleModel.markBusy()
        // Only the title is trimmed; the body goes through HtmlUtil.toParagraph as typed.
        val body = HtmlUtil.toParagraph(bodyField.inputText)
        NetworkPresenter.createPost(this, Community.current().id, titleField.inputText.trim(), body, {
            ToastUtil.showDefault(R.string.post_published)
            FragmentNavigator.handleBackPressed()
        }, {
            titleModel.markIdle()
            DialogUtil.showError(it)
        })
    }

    companion object {
        @JvmStatic
        fun create() = PostFragment()
    }
}
