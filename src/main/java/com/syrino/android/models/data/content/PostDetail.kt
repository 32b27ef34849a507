/*
 * Keeps comment threads in a map from parent id to the loaded slice of that parent's comments,
 * with key 0 for the root comments, and flattens them into the item list in rebuild. Every load,
 * post, edit or delete updates the map first and then rebuilds, so items is replaced, never edited
 * in place. Threads nest one level: root comments may show replies, but replies do not.
 */
package com.syrino.android.models.data.content

import com.syrino.android.models.data.Person
import com.syrino.android.models.data.cards.PostCard
import com.syrino.android.models.data.ui.detail.CommentItem
import com.syrino.android.models.data.ui.detail.CommentPagerItem
import com.syrino.android.models.data.ui.detail.CommentPagerItem.Companion.OLDER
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
 * A post's detail rows: the card, its root comments paged from the API, each followed by its
 * thread of replies once expanded, pager rows for the comments not loaded and reply rows.
 * linkedCommentId (-1: none) is loaded first.
 */
class PostDetail(val card: PostCard, private val linkedCommentId: Long) {
    /**
     * olderCount and newerCount are the siblings not yet loaded before and after the slice. Each
     * nonzero count gets a pager row.
     */
    private class Thread(val comments: MutableList<Comment>, var olderCount: Int, var newerCount: Int)

    private val threads = mutableMapOf<Long, Thread>()
    /**
     * Starts with only the content row, so the list has one item before comments load.
     */
    private var items: List<DetailItem> = listOf(ContentItem)
    private val roots get() = threads[0L]?.comments.orEmpty()

    val postId get() = card.postId
    val commentsEnabled get() = card.commentsEnabled
    val detailItemsCount get() = items.size

    fun get(position: Int): DetailItem = items[position]

    fun fetchComments(handler: SubscriptionHandler?, onSuccess: MNAction, onError: MNConsumer<CommandError>) {
        // Drops every expanded thread, so a refetch shows the roots again plus, at most, the
        // linked comment's thread.
        threads.clear()
        // linkedCommentId -1 means no anchor, and the first page of roots is loaded.
        load(handler, 0L, if (linkedCommentId > -1L) "around=$linkedCommentId" else "", 0, { page ->
            if (page.aroundId > 0L && page.aroundId != linkedCommentId)
                // The root page was centred on a different comment than the linked one. That
                // comment's replies are therefore loaded around the linked id, and rebuild runs
                // once, after both loads.
                load(handler, page.aroundId, "around=$linkedCommentId", 0, { rebuild(onSuccess) }, onError)
            else rebuild(onSuccess)
        }, onError)
    }

    fun fetchChildComments(handler: SubscriptionHandler?, parentId: Long, onSuccess: MNAction, onError: MNConsumer<CommandError>) =
        load(handler, parentId, "", 0, { rebuild(onSuccess) }, onError)

    fun paginateRootComments(handler: SubscriptionHandler?, direction: Int, onSuccess: MNAction, onError: MNConsumer<CommandError>) =
        paginateChildComments(handler, direction, 0L, onSuccess, onError)

    fun paginateChildComments(handler: SubscriptionHandler?, direction: Int, parentId: Long,
                              onSuccess: MNAction, onError: MNConsumer<CommandError>) {
        val loaded = threads[parentId]?.comments.orEmpty()
        // Older pages anchor before the first loaded comment and newer pages after the last. With
        // nothing loaded, the anchor is empty.
        val anchor = if (direction == OLDER) loaded.firstOrNull()?.let { "before=${it.id}" } else loaded.lastOrNull()?.let { "after=${it.id}" }
        load(handler, parentId, anchor ?: "", direction, { rebuild(onSuccess) }, onError)
    }

    fun collapseThread(parentId: Long) {
        // Removing the thread removes its replies, pagers and reply row on the next rebuild;
        // fetchChildComments loads it again.
        threads.remove(parentId)
        rebuild(null)
    }

    /**
     * Counts the rows the thread shows: its comments, one per pager, and one reply row. For
     * example, 3 loaded replies with 5 older gives 3 + 1 + 0 + 1 = 5. An unexpanded thread gives
     * 0.
     */
    fun getVisibleThreadItems(parentId: Long) =
        threads[parentId]?.run { comments.size + (if (olderCount > 0) 1 else 0) + (if (newerCount > 0) 1 else 0) + 1 } ?: 0

    fun findCommentIndex(commentId: Long) = items.indexOfFirst { it is CommentItem && it.comment.id == commentId }

    /**
     * Returns the last comment row belonging to the parent itself or to its loaded replies, or -1
     * when there is none.
     */
    fun findLastCommentIndex(parentId: Long) =
        items.indexOfLast { it is CommentItem && (it.comment.id == parentId || it.comment.parentId == parentId) }

    fun commitDraft(handler: SubscriptionHandler?, draft: DraftComment, onSuccess: MNConsumer<Long>, onError: MNConsumer<CommandError>) {
        if (draft.isEditing) NetworkPresenter.updateComment(handler, draft.originalId, draft.toBody(), { saved ->
            threads.values.flatMap { it.comments }.filter { it.id == saved.id }.forEach { it.copyFrom(saved) }
            rebuild { onSuccess.accept(saved.id) }
        }, onError)
        else NetworkPresenter.postComment(handler, postId, draft.toBody(), { posted ->
            val parent = roots.firstOrNull { it.id == posted.parentId }?.also { it.replyCount++ }
            // A new reply raises its root's replyCount. If that thread was not loaded, it is
            // created holding only the new reply, with the rest counted as older: replyCount 4
            // after the increment gives olderCount 3. A new root comment finds no parent, so (1) -
            // 1 gives olderCount 0. In an existing thread the comment is appended at the end.
            threads.getOrPut(posted.parentId) { Thread(mutableListOf(), (parent?.replyCount ?: 1) - 1, 0) }.comments += posted
            rebuild { onSuccess.accept(posted.id) }
        }, onError)
    }

    fun deleteComment(handler: SubscriptionHandler?, comment: Comment, onSuccess: MNAction, onError: MNConsumer<CommandError>) =
        NetworkPresenter.deleteComment(handler, comment.id, {
            // Removes the comment from its parent's slice and drops its own reply thread. A root's
            // replyCount drops only when the deleted comment is a reply, because no root has id 0.
            threads[comment.parentId]?.comments?.removeAll { it.id == comment.id }
            threads.remove(comment.id)
            roots.firstOrNull { it.id == comment.parentId }?.let { it.replyCount-- }
            rebuild(onSuccess)
        }, onError)

    fun validateDraftMentions(handler: SubscriptionHandler?, draft: DraftComment, onValid: MNAction,
                              onMembersNotMentioned: MNConsumer<List<Person>>, onError: MNConsumer<CommandError>) {
        // With no mentions the draft is valid at once, and no request is made.
        val ids = draft.mentionedMemberIds
        if (ids.isEmpty()) return onValid.run()
        // An empty answer counts as valid; otherwise the items are handed on as Persons.
        NetworkPresenter.getMembersNotMentioned(handler, postId, ids, { list ->
            if (list.items.isEmpty()) onValid.run()
            else onMembersNotMentioned.accept(list.items.map { Person.create(it as PersonThinData) })
        }, onError)
    }

    /**
     * Roots are fetched 10 at a time and replies 3 at a time.
     */
    private fun load(handler: SubscriptionHandler?, parentId: Long, anchor: String, direction: Int,
                     onLoaded: MNConsumer<CommentPage>, onError: MNConsumer<CommandError>) =
        NetworkPresenter.getComments(handler, postId, parentId, anchor, if (parentId == 0L) PAGE_SIZE else REPLY_PAGE_SIZE, { page ->
            val thread = threads[parentId]
            when {
                // A missing thread or direction 0 replaces the slice and both counts. OLDER
                // prepends the page and updates only olderCount, and any other direction appends
                // and updates only newerCount.
                thread == null || direction == 0 -> threads[parentId] = Thread(page.items.toMutableList(), page.olderCount, page.newerCount)
                direction == OLDER -> thread.comments.addAll(0, page.items).also { thread.olderCount = page.olderCount }
                else -> thread.comments.addAll(page.items).also { thread.newerCount = page.newerCount }
            }
            // Runs after the map is updated, so a rebuild here sees the new page.
            onLoaded.accept(page)
        }, onError)

    private fun rebuild(then: MNAction?) {
        items = buildList {
            add(ContentItem)
            // Starts at the roots with depth 0, and addThread recurses into each root's replies at
            // depth 1.
            addThread(0L, 0)
        }
        then?.run()
    }

    private fun MutableList<DetailItem>.addThread(parentId: Long, depth: Int) {
        // An unexpanded thread adds nothing, not even a reply row.
        val thread = threads[parentId] ?: return
        if (thread.olderCount > 0) add(CommentPagerItem(thread.olderCount, depth, OLDER, parentId))
        for (comment in thread.comments) {
            add(CommentItem(comment))
            // Only roots recurse, so replies never show nested threads.
            if (depth == 0) addThread(comment.id, 1)
        }
        if (thread.newerCount > 0) add(CommentPagerItem(thread.newerCount, depth, CommentPagerItem.NEWER, parentId))
        // Every shown thread ends with a reply row. For a reply thread the row carries the root
        // comment; for the root thread it carries null.
        add(CommentReplyItem(depth, roots.firstOrNull { it.id == parentId }))
    }

    companion object {
        private const val PAGE_SIZE = 10
        private const val REPLY_PAGE_SIZE = 3
    }
}
