package com.syrino.android.views.utils

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.syrino.android.R
import com.syrino.android.models.data.User
import com.syrino.android.models.data.cards.PostCard
import com.syrino.android.models.data.content.Comment
import com.syrino.android.models.utils.MoreMenuResult
import com.syrino.android.models.data.FileInfo
import com.syrino.android.models.data.Person
import com.syrino.android.models.utils.IdFactory
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.callbacks.MNOptional
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.navigation.FragmentNavigator
import timber.log.Timber

object DialogUtil {
    /**
     * Shows the error's message; onDismiss runs when the dialog goes away.
     */
    @JvmStatic
    @JvmOverloads
    fun showError(error: CommandError, onDismiss: MNAction? = null) {
        val activity = AppUtil.activity
        if (activity == null) {
            Timber.w("No screen to show %s", error)
            return
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.dialog_error_title)
            .setMessage(error.message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { MNCallback.safeInvoke(onDismiss) }
            .show()
    }

    /** A comment's options: edit (its writer's), reply, and delete (its writer's or the post's). */
    @JvmStatic
    fun showCommentMoreDialog(card: PostCard, comment: Comment, onEdit: MNAction, onReply: MNAction, onDelete: MNAction) {
        val activity = AppUtil.activity ?: return
        val me = User.current().id
        val options = listOfNotNull(
            (R.string.edit to onEdit).takeIf { comment.creatorId == me },
            R.string.reply to onReply,
            (R.string.delete to onDelete).takeIf { comment.creatorId == me || card.card.creator.id == me })
        AlertDialog.Builder(activity)
            .setItems(options.map { activity.getString(it.first) }.toTypedArray()) { _, which -> options[which].second.run() }
            .show()
    }

    /** Asks before a comment being written is thrown away; going back to it keeps it. */
    @JvmStatic
    fun showCommentDraftDirtyDialog(onDiscard: MNAction, onKeep: MNAction) {
        val activity = AppUtil.activity ?: return
        AlertDialog.Builder(activity)
            .setTitle(R.string.discard_comment_title)
            .setMessage(R.string.discard_comment_message)
            .setPositiveButton(R.string.discard) { _, _ -> onDiscard.run() }
            .setNegativeButton(R.string.keep_writing) { _, _ -> onKeep.run() }
            .setOnCancelListener { onKeep.run() }
            .show()
    }

    /**
     * A post's more menu. The action chosen is done through the API before onResult hears of it:
     * 1 refresh the post, 6 write a new post (its screen posts it), 7 delete one's own post, 8 hide
     * another's.
     */
    @JvmStatic
    fun showRootMoreMenu(card: PostCard, onResult: MNConsumer<MoreMenuResult>) {
        val activity = AppUtil.activity ?: return
        val mine = card.card.creator.id == User.current().id
        val actions = listOf(1 to R.string.refresh_post, 6 to R.string.write_new_post,
            if (mine) 7 to R.string.delete_post else 8 to R.string.hide_post)
        AlertDialog.Builder(activity)
            .setItems(actions.map { activity.getString(it.second) }.toTypedArray()) { _, which ->
                val action = actions[which].first
                val done = MNAction { onResult.accept(MoreMenuResult(action)) }
                val failed = MNConsumer<CommandError> { showError(it) }
                when (action) {
                    1 -> card.card.refetchData(card.context, done, failed)
                    7 -> NetworkPresenter.deletePost(card.context, card.postId, done, failed)
                    8 -> NetworkPresenter.hidePost(card.context, card.postId, done, failed)
                    else -> done.run()
                }
            }
            .show()
    }

    /**
     * Lets the user pick an image in the system's chooser for the screen on top; hands back the
     * picked file, or an empty optional when nothing was picked.
     */
    @JvmStatic
    fun showImageChooserDialog(onResult: MNConsumer<MNOptional<FileInfo?>>) {
        val screen = FragmentNavigator.currentFragment ?: return
        val requestCode = IdFactory.generateActivityResultRequestCode()
        screen.setActivityResultHandler { code, result, data ->
            if (code == requestCode) {
                val file = if (result == Activity.RESULT_OK) FileInfo.fromUri(data?.data) else null
                onResult.accept(MNOptional { file })
            }
        }
        val pick = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*")
        @Suppress("DEPRECATION")
        screen.startActivityForResult(Intent.createChooser(pick, screen.getString(R.string.choose_image)), requestCode)
    }

    /** The more menu of a pair conversation; the chosen option is handed back by name ("ARCHIVE"). */
    @JvmStatic
    fun showConversationMoreMenu(member: Person, conversationId: Long, onOption: MNConsumer<String>) {
        val activity = AppUtil.activity ?: return
        AlertDialog.Builder(activity)
            .setTitle(member.fullName)
            .setItems(arrayOf(activity.getString(R.string.archive_conversation))) { _, _ -> onOption.accept("ARCHIVE") }
            .show()
    }
}
