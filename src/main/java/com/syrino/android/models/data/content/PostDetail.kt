package com.syrino.android.models.data.content

import com.syrino.android.models.data.Person
import com.syrino.android.models.data.cards.PostCard
import com.syrino.android.models.data.ui.detail.CommentItem
import com.syrino.android.models.data.ui.detail.CommentPagerItem
import com.syrino.android.models.data.ui.detail.CommentReplyItem
import com.syrino.android.models.data.ui.detail.ContentItem
import com.syrino.android.models.data.ui.detail.DetailItem
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.network.NetworkPresenter
import com.syrino.android.presenters.utils.SubscriptionHandler

/**
 * A post's detail list: the card, then its root comments paged from the API, each followed by its
 * thread when expanded (paged replies and a reply row), and a row to write a new comment. Pager
 * rows stand for the comments not loaded yet. linkedCommentId (-1 for none) is loaded first.
 */
class PostDetail(val card: PostCard, private val linkedCommentId: Long) {
    private class Thread(val children: MutableList<Comment>, var olderCount: Int, var newerCount: Int)

    private val roots = mutableListOf<Comment>()
    private var olderRoots = 0
    private var newerRoots = 0
    private val threads = mutableMapOf<Long, Thread>()
    private var fetched = false
    private var items: List<DetailItem> = listOf(ContentItem)

    val postId: Long
        get() = card.postId

    val commentsEnabled: Boolean
        get() = card.commentsEnabled

    val detailItemsCount: Int
        get() = items.size

    fun get(position: Int): DetailItem = items[position]

    fun fetchComments(handler: SubscriptionHandler?, onSuccess: MNAction, onError: MNConsumer<CommandError>) =
        NetworkPresenter.getComments(handler, postId, 0L, if (linkedCommentId > -1L) "around=$linkedCommentId" else "",
            PAGE_SIZE, { page ->
                roots.clear()
                roots += page.items
                olderRoots = page.olderCount
                newerRoots = page.newerCount
                threads.clear()
                fetched = true
                // A linked reply: its thread is loaded around it.
                if (page.aroundId > 0L && page.aroundId != linkedCommentId)
                    loadThread(handler, page.aroundId, "around=$linkedCommentId", onSuccess, onError)
                else
                    rebuild(onSuccess)
            }, onError)

    fun fetchChildComments(handler: SubscriptionHandler?, parentId: Long, onSuccess: MNAction, onError: MNConsumer<CommandError>) =
        loadThread(handler, parentId, "", onSuccess, onError)

    fun paginateRootComments(handler: SubscriptionHandler?, direction: Int, onSuccess: MNAction, onError: MNConsumer<CommandError>) {
        val anchor = anchor(roots, direction)
        NetworkPresenter.getComments(handler, postId, 0L, anchor, PAGE_SIZE, { page ->
            if (direction == CommentPagerItem.OLDER) {
                roots.addAll(0, page.items)
                olderRoots = page.olderCount
            } else {
                roots += page.items
                newerRoots = page.newerCount
            }
            rebuild(onSuccess)
        }, onError)
    }

    fun paginateChildComments(handler: SubscriptionHandler?, direction: Int, parentId: Long,
                              onSuccess: MNAction, onError: MNConsumer<CommandError>) {
        val thread = threads[parentId] ?: return onSuccess.run()
        val anchor = anchor(thread.children, direction)
        NetworkPresenter.getComments(handler, postId, parentId, anchor, REPLY_PAGE_SIZE, { page ->
            if (direction == CommentPagerItem.OLDER) {
                thread.children.addAll(0, page.items)
                thread.olderCount = page.olderCount
            } else {
                thread.children += page.items
                thread.newerCount = page.newerCount
            }
            rebuild(onSuccess)
        }, onError)
    }

    fun collapseThread(parentId: Long) {
        threads.remove(parentId)
        rebuild(null)
    }

    /** The rows the thread of parentId shows below its comment; 0 when collapsed. */
    fun getVisibleThreadItems(parentId: Long): Int = items.count {
        it is CommentItem && !it.comment.isParent && it.comment.parentId == parentId ||
                it is CommentPagerItem && it.parentId == parentId ||
                it is CommentReplyItem && it.targetCommentId == parentId
    }

    fun findCommentIndex(commentId: Long) = items.indexOfFirst { it is CommentItem && it.comment.id == commentId }

    /** The last comment row of the thread of parentId: its last reply, or the comment itself. */
    fun findLastCommentIndex(parentId: Long) = items.indexOfLast {
        it is CommentItem && (it.comment.id == parentId || it.comment.parentId == parentId)
    }

    /**
     * Posts the draft as a new comment or reply, or saves it over the comment it edits; answers the
     * comment's id.
     */
    fun commitDraft(handler: SubscriptionHandler?, draft: DraftComment, onSuccess: MNConsumer<Long>,
                    onError: MNConsumer<CommandError>) {
        if (draft.isEditing) {
            NetworkPresenter.updateComment(handler, draft.originalId, draft.toBody(), { saved ->
                allComments().filter { it.id == saved.id }.forEach { it.copyFrom(saved) }
                rebuild { onSuccess.accept(saved.id) }
            }, onError)
        } else {
            NetworkPresenter.postComment(handler, postId, draft.toBody(), { posted ->
                if (posted.isParent) {
                    roots += posted
                } else {
                    val parent = roots.firstOrNull { it.id == posted.parentId }
                    parent?.let { it.replyCount++ }
                    // An unloaded thread shows the new reply below a pager for the earlier ones.
                    threads.getOrPut(posted.parentId) {
                        Thread(mutableListOf(), (parent?.replyCount ?: 1) - 1, 0)
                    }.children += posted
                }
                rebuild { onSuccess.accept(posted.id) }
            }, onError)
        }
    }

    fun deleteComment(handler: SubscriptionHandler?, comment: Comment, onSuccess: MNAction, onError: MNConsumer<CommandError>) =
        NetworkPresenter.deleteComment(handler, comment.id, {
            if (comment.isParent) {
                roots.removeAll { it.id == comment.id }
                threads.remove(comment.id)
            } else {
                threads[comment.parentId]?.children?.removeAll { it.id == comment.id }
                roots.firstOrNull { it.id == comment.parentId }?.let { it.replyCount-- }
            }
            rebuild(onSuccess)
        }, onError)

    /**
     * Checks the members the draft mentions: onValid when each can be mentioned on this post,
     * else the members who would not be (not in the post's space).
     */
    fun validateDraftMentions(handler: SubscriptionHandler?, draft: DraftComment, onValid: MNAction,
                              onMembersNotMentioned: MNConsumer<List<Person>>, onError: MNConsumer<CommandError>) {
        val ids = draft.mentionedMemberIds
        if (ids.isEmpty()) return onValid.run()
        NetworkPresenter.getMembersNotMentioned(handler, postId, ids, { list ->
            if (list.items.isEmpty()) onValid.run()
            else onMembersNotMentioned.accept(list.items.map { Person.create(it as PersonThinData) })
        }, onError)
    }

    private fun loadThread(handler: SubscriptionHandler?, parentId: Long, anchor: String,
                           onSuccess: MNAction, onError: MNConsumer<CommandError>) =
        NetworkPresenter.getComments(handler, postId, parentId, anchor, REPLY_PAGE_SIZE, { page ->
            threads[parentId] = Thread(page.items.toMutableList(), page.olderCount, page.newerCount)
            rebuild(onSuccess)
        }, onError)

    /** Where the next page in direction starts: past the loaded comments, or at the newest. */
    private fun anchor(loaded: List<Comment>, direction: Int) =
        if (direction == CommentPagerItem.OLDER) loaded.firstOrNull()?.let { "before=${it.id}" } ?: ""
        else loaded.lastOrNull()?.let { "after=${it.id}" } ?: ""

    private fun allComments() = roots + threads.values.flatMap { it.children }

    private fun rebuild(then: MNAction?) {
        items = buildList {
            add(ContentItem)
            if (!fetched) return@buildList
            if (olderRoots > 0) add(CommentPagerItem(olderRoots, 0, CommentPagerItem.OLDER, 0L))
            for (root in roots) {
                add(CommentItem(root))
                val thread = threads[root.id] ?: continue
                if (thread.olderCount > 0) add(CommentPagerItem(thread.olderCount, 1, CommentPagerItem.OLDER, root.id))
                thread.children.forEach { add(CommentItem(it)) }
                if (thread.newerCount > 0) add(CommentPagerItem(thread.newerCount, 1, CommentPagerItem.NEWER, root.id))
                add(CommentReplyItem(1, root))
            }
            if (newerRoots > 0) add(CommentPagerItem(newerRoots, 0, CommentPagerItem.NEWER, 0L))
            add(CommentReplyItem(0, null))
        }
        then?.run()
    }

    companion object {
        const val PAGE_SIZE = 10
        const val REPLY_PAGE_SIZE = 3
    }
}
