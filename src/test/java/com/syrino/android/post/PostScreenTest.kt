/*
 * Starts the app through AppHost with a post link and drives the post screen as a user would:
 * reading the texts on screen, tapping rows and buttons, writing in the comment input and
 * answering dialogs. Helpers find a view by its exact shown text, walk up to the RecyclerView row
 * holding it, and idle the host after each click so the screen settles before the next check. Each
 * test begins with start, which waits until a PostDetailFragment is current and shows the given
 * text; the After method stops the host. The tall w400dp-h2000dp screen lets the RecyclerView lay
 * out more rows at once, so texts further down the list are on screen.
 */
package com.syrino.android.post

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.syrino.android.R
import com.syrino.android.models.data.content.DraftComment
import com.syrino.android.presenters.link.DeepLinkManager
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.views.fragments.content.PostDetailFragment
import com.syrino.android.views.navigation.FragmentNavigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.pusher.PusherServer
import stubs.start.AppHost

/** Post detail from a post link at the start, in MainActivity, against the API and Pusher stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class PostScreenTest {
    private lateinit var host: AppHost

    @After
    fun stop() = host.stop()

    private fun start(link: String = "syrino://posts/300", shows: String = "Is there parking?") {
        host = AppHost(link)
        // Both conditions are needed, since the fragment can be current before its content shows.
        host.await { FragmentNavigator.currentFragment is PostDetailFragment && shows in texts() }
    }

    /**
     * Opens the link again over the current screen and waits for a different fragment by identity,
     * because the new one is also a PostDetailFragment.
     */
    private fun reopen(link: String = "syrino://posts/300") = FragmentNavigator.getCurrentFragment().let { first ->
        DeepLinkManager.handleLink(link, false) {}
        host.await { FragmentNavigator.currentFragment !== first }
    }

    /** Ten newer root comments, so the seed's comments are no longer on the latest page. */
    private fun postTenComments() {
        var posted = 0
        // parentId 0 makes each a root comment; errors are ignored, so a failing post leaves the
        // await below waiting on posted.
        repeat(10) { i -> NetworkPresenter.postComment(null, 300, mapOf("htmlText" to "<p>n$i</p>", "parentId" to 0L, "assetId" to 0L), { posted++ }, {}) }
        host.await { posted == 10 }
    }

    /**
     * List minus drops only the first string equal to the input's text, so a typed, unsent comment
     * does not count as shown.
     */
    private fun texts() = AppHost.texts(host.view()) - input().text.toString()

    private fun input() = host.view().requireViewById<EditText>(R.id.input_edit)

    /**
     * Only shown, non-editable TextViews whose whole text equals the argument match; first throws
     * NoSuchElementException when none does.
     */
    private fun find(text: String, from: View = host.view()): TextView =
        ArrayList<View>().also { from.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
            .filterIsInstance<TextView>().first { it !is EditText && it.isShown && it.text.toString() == text }

    /**
     * Climbs parents from the text view up to the view whose parent is the RecyclerView, the row
     * itself, so buttons inside that row can be looked up by id.
     */
    private fun row(text: String): View = generateSequence(find(text) as View) { it.parent as? View }
        .first { it.parent is RecyclerView }

    private fun click(view: View) {
        view.performClick()
        host.idle()
    }

    private fun write(text: String) {
        input().setText(text)
        click(host.view().requireViewById(R.id.commit_button))
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Picks the item whose text equals option in the latest dialog's list; a missing option makes
     * first throw.
     */
    private fun choose(option: String) = dialog().listView.let { list ->
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == option }
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        host.idle()
    }

    @Test
    fun aPostLinkFromTheStartShowsThePostItsThreadsAndANewComment() {
        start()
        val shown = listOf("Saturday workshop", "Bring your own tools.", "Cyrus Mendez", "Is there parking?", "2 replies", "I will bring coffee.")
        // Filtering keeps screen order, so this also checks that these texts appear in this order.
        assertEquals(shown, texts().filter { it in shown })
        click(find("2 replies"))
        host.await { "Yes, behind the hall." in texts() && "Thanks!" in texts() }
        // Tapping the same 2 replies text again collapses the thread.
        click(find("2 replies"))
        host.await { "Yes, behind the hall." !in texts() }

        write("Count me in")
        host.await { "Count me in" in texts() }
    }

    @Test
    fun aReplyAndAnEditReachTheApiAndDeleteRemovesTheComment() {
        start()
        click(row("I will bring coffee.").requireViewById(R.id.comment_reply_button))
        write("Oat milk please")
        host.await { "Oat milk please" in texts() }

        click(row("Oat milk please").requireViewById(R.id.comment_options))
        choose("Edit")
        // In edit mode the context bar reads Editing comment and the commit button reads Save.
        assertEquals(listOf("Editing comment", "Save"), listOf(R.id.context_text, R.id.commit_button).map { host.view().requireViewById<TextView>(it).text.toString() })
        write("Soy milk please")
        host.await { "Soy milk please" in texts() }

        reopen()
        // The reopened post shows one reply in the thread, so the edit replaced the reply's text
        // instead of adding another.
        host.await { "1 replies" in texts() }
        click(find("1 replies"))
        host.await { "Soy milk please" in texts() && "Oat milk please" !in texts() }
        click(row("Soy milk please").requireViewById(R.id.comment_options))
        choose("Delete")
        host.await { "Soy milk please" !in texts() }
    }

    @Test
    fun aMentionSuggestionShowsAndItsTapInsertsTheMention() {
        start()
        val suggestions = host.view().requireViewById<View>(R.id.mentions_recycler)
        input().append("@Dan")
        host.await { AppHost.texts(suggestions) == listOf("Dana Okafor") }
        click(find("Dana Okafor", suggestions))
        // Tapping the suggestion turns the typed @Dan into the mention markup for member 4.
        assertEquals("@[Dana Okafor](4)", DraftComment.current().content.trim())
    }

    @Test
    fun aReplyShowsItsContextAndItsCancelEndsIt() {
        start()
        click(row("I will bring coffee.").requireViewById(R.id.comment_reply_button))
        host.await { "Replying to Dana Okafor" in texts() }
        click(host.view().requireViewById(R.id.context_cancel))
        host.await { "Replying to Dana Okafor" !in texts() }
        assertFalse(DraftComment.current().isReply)
    }

    @Test
    fun aCommentLinkOpensThePostAtThatCommentHighlighted() {
        start()
        postTenComments()
        // With ten newer comments, comment 400 is off the latest page, so this link has to bring
        // it onto the screen and highlight its row.
        reopen("syrino://posts/300?commentId=400")
        host.await { "Is there parking?" in texts() }
        // The highlight is read as the row's background colour; the cast fails unless the row has
        // a ColorDrawable background.
        assertEquals(0x33FFC107, (row("Is there parking?").background as ColorDrawable).color)
    }

    @Test
    fun aPagingRowLoadsTheEarlierComments() {
        start()
        postTenComments()
        reopen()
        // After ten new comments, the two seed roots sit behind the paging row.
        host.await { "View 2 previous comments" in texts() }
        assertFalse("Is there parking?" in texts())
        click(row("View 2 previous comments"))
        host.await { "Is there parking?" in texts() && "I will bring coffee." in texts() }
    }

    @Test
    fun aMentionOfAMemberOutsideTheSpaceAsksBeforePosting() {
        // Post 501 is opened, so start waits for its own text instead of the default.
        start("syrino://posts/501", "What we will build together.")
        write("@[Brook Tanaka](2) have a look")
        host.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Brook Tanaka is not in this post's space and will not be notified.",
            dialog().requireViewById<TextView>(android.R.id.message).text.toString())
        // While the dialog is open the comment has not been posted.
        assertFalse("@Brook Tanaka have a look" in texts())
        // The negative answer keeps the comment from posting, and writing it again asks again.
        click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE))
        write("@[Brook Tanaka](2) have a look")
        host.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        // The posted mention shows as @ plus the name, without the markup.
        host.await { "@Brook Tanaka have a look" in texts() }
    }

    @Test
    fun aMentionThatFailsToValidateLeavesTheComposerReady() {
        start()
        write("@[Ghost](99) hi")
        host.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Validating a mention of member 99 ends in a dialog; after its positive button, a plain
        // comment must still post.
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        write("Count me in")
        host.await { "Count me in" in texts() }
    }

    @Test
    fun backWithADirtyDraftAsksFirst() {
        start()
        input().setText("unsent")
        // With a dirty draft, back raises a question instead of finishing; the activity is
        // finishing only after Discard is clicked.
        host.controller.get().onBackPressed()
        host.idle()
        assertEquals("Discard", dialog().getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        assertFalse(host.controller.get().isFinishing)
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE))
        assertTrue(host.controller.get().isFinishing)
    }

    @Test
    fun anUpdatePostEventShowsTheTapToUpdateBadge() {
        start()
        // The event is published only once the network channel has a subscriber, so the app is
        // listening when it arrives.
        host.await { host.pusher.subscriberCount("private-network-100") == 1 }
        PusherServer.trigger(host.pusher.triggerUrl, "private-network-100", "update_post", """{"postId":300,"spaceId":100}""")
        host.await { "TAP TO UPDATE" in texts() }
        click(find("TAP TO UPDATE"))
        // Tapping the badge removes it.
        host.await { "TAP TO UPDATE" !in texts() }
    }
}
