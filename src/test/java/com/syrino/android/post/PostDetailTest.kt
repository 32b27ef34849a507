/*
 * Drives a PostDetail for post 300 against a local ApiServer and checks the rows it lists, thread
 * expand and collapse, root-comment paging, commit, edit and delete of comments, and mention
 * validation. start attaches an activity, rewrites the seed so post 300 belongs to space 200,
 * points AppConfig at the server, refreshes the current user and only then opens the post, because
 * openPost calls the API configured just before it. The callback-style calls are made blocking by
 * await. rows renders each detail item as a short string so whole row lists can be compared at
 * once.
 */
package com.syrino.android.post

import androidx.appcompat.app.AppCompatActivity
import com.syrino.android.models.data.Person
import com.syrino.android.models.data.User
import com.syrino.android.models.data.cards.PostCard
import com.syrino.android.models.data.content.Comment
import com.syrino.android.models.data.content.DraftComment
import com.syrino.android.models.data.content.Post
import com.syrino.android.models.data.content.PostDetail
import com.syrino.android.models.data.ui.detail.CommentItem
import com.syrino.android.models.data.ui.detail.CommentPagerItem
import com.syrino.android.models.data.ui.detail.CommentReplyItem
import com.syrino.android.models.data.ui.detail.ContentItem
import com.syrino.android.presenters.AppConfig
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.AppUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.api.ApiServer
import stubs.start.waitFor
import java.io.File

/** PostDetail's rows and comment actions against the API stand-in, post 300 of the seed. */
@RunWith(RobolectricTestRunner::class)
class PostDetailTest {
    private lateinit var server: ApiServer
    private lateinit var detail: PostDetail

    @Before
    fun start() {
        AppUtil.attach(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        val seed = File.createTempFile("seed", ".json").apply { deleteOnExit() }
        // Only the exact text of post 300 followed by spaceId 100 is replaced; if the seed's
        // spacing around that pair differs, nothing matches and the post stays in space 100.
        seed.writeText(File("stubs/api/seed.json").readText().replace("\"id\": 300, \"spaceId\": 100", "\"id\": 300, \"spaceId\": 200"))
        server = ApiServer(seed).start()
        AppConfig.apiBaseUrl = server.baseUrl
        AppConfig.apiToken = "token-ada"
        // The user refresh finishes before any post is opened, so the detail is built with the
        // current user already loaded.
        await<Unit> { ok, err -> User.current().refresh({ ok.accept(Unit) }, err) }
        detail = openPost()
    }

    @After
    fun stop() = server.stop()

    private fun openPost(): PostDetail {
        // The cast assumes success; an error arrives as a CommandError and fails here with a
        // ClassCastException.
        val post = await<Post> { ok, err -> NetworkPresenter.getPost(null, 300, ok, err) } as Post
        // Comments are fetched before the detail is returned, so the rows are complete when a test
        // first reads them.
        return PostDetail(PostCard.create(post), -1L).also { d ->
            await<Unit> { ok, err -> d.fetchComments(null, { ok.accept(Unit) }, err) }
        }
    }

    /**
     * Both callbacks write the same slot, so the caller gets either the result or the CommandError
     * and must cast to tell them apart; T only types the success consumer. A call whose callbacks
     * never fire keeps waitFor waiting.
     */
    private fun <T> await(call: (MNConsumer<T>, MNConsumer<CommandError>) -> Unit): Any? {
        var answer: Any? = null
        var done = false
        call({ answer = it; done = true }, { answer = it; done = true })
        waitFor { done }
        return answer
    }

    /**
     * Row codes: card for the post content, c plus id for a comment, pager with direction and
     * count, and reply with its target comment id. The tests expect -1 after the root comments and
     * a comment id after a thread's replies.
     */
    private fun rows(d: PostDetail = detail) = (0 until d.detailItemsCount).map {
        when (val item = d.get(it)) {
            is ContentItem -> "card"
            is CommentItem -> "c${item.comment.id}"
            is CommentPagerItem -> "pager ${item.direction}x${item.count}"
            is CommentReplyItem -> "reply ${item.targetCommentId}"
        }
    }

    /**
     * The comment has to be among the rows; the cast to CommentItem fails otherwise.
     */
    private fun comment(id: Long, d: PostDetail = detail) = (d.get(d.findCommentIndex(id)) as CommentItem).comment

    /**
     * Defaults to the current draft, so a test creates or edits a draft first; the answer is the
     * comment id, or a CommandError.
     */
    private fun commit(draft: DraftComment = DraftComment.current()) =
        await<Long> { ok, err -> detail.commitDraft(null, draft, ok, err) }

    @Test
    fun thePostShowsItsRootCommentsAndAThreadExpandsAndCollapses() {
        // With no thread opened, only roots 400 and 403 show, and 400 reports 2 replies that are
        // not rows yet.
        assertEquals(listOf("card", "c400", "c403", "reply -1"), rows())
        assertEquals(2, comment(400).replyCount)

        await<Unit> { ok, err -> detail.fetchChildComments(null, 400, { ok.accept(Unit) }, err) }
        // Replies 401 and 402 are inserted right after 400, followed by a reply row that targets
        // 400.
        assertEquals(listOf("card", "c400", "c401", "c402", "reply 400", "c403", "reply -1"), rows())
        // The three visible thread items are c401, c402 and the reply row; the last comment of
        // thread 400 is c402 at index 3 (card 0, c400 1, c401 2).
        assertEquals(3, detail.getVisibleThreadItems(400))
        assertEquals(3, detail.findLastCommentIndex(400))

        detail.collapseThread(400)
        assertEquals(0, detail.getVisibleThreadItems(400))
        assertEquals(listOf("card", "c400", "c403", "reply -1"), rows())
    }

    @Test
    fun pagingRowsLoadTheEarlierComments() {
        // Ten new root comments push the seed roots off the latest page, so the reopened post
        // starts with a pager row for 2 older comments, then c404.
        repeat(10) { i ->
            DraftComment.create(300)
            DraftComment.current().updateContent("Comment $i")
            commit()
        }
        val reopened = openPost()
        assertEquals(listOf("card", "pager 1x2", "c404"), rows(reopened).take(3))

        await<Unit> { ok, err -> reopened.paginateRootComments(null, CommentPagerItem.OLDER, { ok.accept(Unit) }, err) }
        // After paging OLDER the pager row is gone and the two earlier roots come before c404.
        assertEquals(listOf("card", "c400", "c403", "c404"), rows(reopened).take(4))
    }

    @Test
    fun aNewCommentAReplyAndAnEditReachTheApiAndTheRows() {
        DraftComment.create(300)
        DraftComment.current().updateContent("Coffee & tea")
        val newId = commit() as Long
        assertEquals("Coffee & tea", comment(newId).text)

        await<Unit> { ok, err -> detail.fetchChildComments(null, 400, { ok.accept(Unit) }, err) }
        // The thread must be fetched first so comment(401) finds the reply among the rows.
        DraftComment.createReply(300, comment(401))
        assertEquals("Brook Tanaka", DraftComment.current().replyingToName)
        DraftComment.current().updateContent("Thanks Brook")
        val replyId = commit() as Long
        // The reply lands inside thread 400 after c402 and before its reply row, while the new
        // root comment follows c403.
        assertEquals(listOf("card", "c400", "c401", "c402", "c$replyId", "reply 400", "c403", "c$newId", "reply -1"), rows())

        DraftComment.edit(300, comment(newId))
        // Opening an existing comment for editing starts from a draft that is not dirty.
        assertEquals(false, DraftComment.current().isDirty)
        DraftComment.current().updateContent("Only tea")
        // Committing an edit answers with the same id rather than a new comment's.
        assertEquals(newId, commit())

        val reopened = openPost()
        assertEquals("Only tea", comment(newId, reopened).text)
        // The reply count of 400 rises from 2 to 3 with the reply posted above.
        assertEquals(3, comment(400, reopened).replyCount)
    }

    @Test
    fun deleteRemovesOnesOwnCommentButNotAnothersOnAnothersPost() {
        DraftComment.create(300)
        DraftComment.current().updateContent("Wrong thread")
        val id = commit() as Long
        await<Unit> { ok, err -> detail.deleteComment(null, comment(id), { ok.accept(Unit) }, err) }
        assertEquals(-1, detail.findCommentIndex(id))
        // Reopening from the API shows the delete reached the server, not only the local rows.
        assertEquals(-1, openPost().findCommentIndex(id))

        // Deleting 403 is refused, so the failure consumer fires and await returns the
        // CommandError.
        val error = await<Unit> { ok, err -> detail.deleteComment(null, comment(403), { ok.accept(Unit) }, err) }
        assertEquals("Only its creator or the post's can delete a comment", (error as CommandError).message)
        // The row stays, at an index past the card at 0.
        assertTrue(detail.findCommentIndex(403) > 0)
    }

    @Test
    fun mentionsOfMembersOutsideThePostsSpaceAreAnswered() {
        DraftComment.create(300)
        DraftComment.current().updateContent("@[Brook Tanaka](2) and @[Dana Okafor](4), see this")
        // If the first consumer fires, await returns an empty list; the test expects the second to
        // deliver only Dana Okafor as a member who is not mentioned.
        val notMentioned = await<List<Person>> { ok, err ->
            detail.validateDraftMentions(null, DraftComment.current(), { ok.accept(emptyList()) }, ok, err)
        }
        assertEquals(listOf("Dana Okafor"), (notMentioned as List<*>).map { (it as Person).fullName })
    }
}
