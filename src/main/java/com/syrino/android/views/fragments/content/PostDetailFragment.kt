/*
 * Shows one post card followed by its comment thread in a recycler, with a comment composer bar as
 * the footer. onSetupComponents builds a PostDetail from the card argument, wires the private
 * PostDetailAdapter and the composer, and starts the comment fetch. The adapter turns each
 * PostDetail item into a post, comment, pager or reply component and sends their clicks back into
 * the fragment. Starting, editing or replying to a comment goes through the global DraftComment
 * and first passes confirmDiscardIfDirty. Committing may pause on a members popup whose answer
 * arrives in onFragmentResult, and the shared isCommitting flag blocks further commits until it
 * finishes.
 */
package com.syrino.android.views.fragments.content

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syrino.android.R
import com.syrino.android.extensions.getInflater
import com.syrino.android.extensions.getString as getResourceString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.isEqualAny
import com.syrino.android.extensions.toDebugString
import com.syrino.android.models.FragmentModel
import com.syrino.android.models.component.content.detail.comment.CommentModel
import com.syrino.android.models.component.content.detail.comment.CommentPagerModel
import com.syrino.android.models.component.content.detail.comment.CommentReplyModel
import com.syrino.android.models.component.content.shared.ComposerBarModel
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.component.subcomponent.title.IconGutterModel
import com.syrino.android.models.data.FileInfo
import com.syrino.android.models.data.cards.PostCard
import com.syrino.android.models.data.content.Comment
import com.syrino.android.models.data.content.DraftComment
import com.syrino.android.models.data.content.PostDetail
import com.syrino.android.models.data.ui.detail.CommentItem
import com.syrino.android.models.data.ui.detail.CommentPagerItem
import com.syrino.android.models.data.ui.detail.CommentReplyItem
import com.syrino.android.models.data.ui.detail.ContentItem
import com.syrino.android.models.global.AppModel
import com.syrino.android.models.utils.IdFactory
import com.syrino.android.models.utils.MNColor
import com.syrino.android.models.utils.MoreMenuResult
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.callbacks.MNOptional
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.observers.BroadcastObserver
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.CourseHelper
import com.syrino.android.providers.PostProviderContext
import com.syrino.android.views.callbacks.OnFragmentBackListener
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.composite.feed.PostCardComponentResolver
import com.syrino.android.views.component.composite.feed.PostCardComposite
import com.syrino.android.views.component.content.detail.comment.CommentComponent
import com.syrino.android.views.component.content.detail.comment.CommentPagerComponent
import com.syrino.android.views.component.content.detail.comment.CommentReplyComponent
import com.syrino.android.views.component.content.shared.ComposerBarComponent
import com.syrino.android.views.component.generic.RecyclerComponent
import com.syrino.android.views.component.generic.UnimplementedComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.dialogs.component.FullScreenContainerDialog
import com.syrino.android.views.fragments.MembersNotMentionedPopup
import com.syrino.android.views.fragments.PostFragment
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.fragments.profile.ProfileFragment
import com.syrino.android.views.holders.ComponentViewHolder
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.utils.DialogUtil
import com.syrino.android.views.utils.ViewHelper

import java.io.Serializable

import timber.log.Timber

/**
 * A popup-navigated fragment that acts as the PostProviderContext for its own post card and
 * comment components, and handles the back press so an unsaved comment draft is not lost silently.
 */
@PopupNavigation()
class PostDetailFragment : FullComponentFragment(), PostProviderContext, OnFragmentBackListener {
    /**
     * Built at construction so it exists before onSetupComponents attaches it, and
     * getContainerTitleModel can return the same instance.
     */
    private val titleModel = TitleModel.createFor(this)
            .setCornerStyle(1)
            .setColorStyle(1)
    /**
     * Lazy so the argument is read after create() has stored it; if no "data_model" argument
     * exists, a fresh PostCard.create() is used instead.
     */
    private val card by lazy {
        getArgumentSafe("data_model", PostCard.create())
    }

    /**
     * Created eagerly because canScrollUp, canScrollDown and the scroll callbacks reach its
     * recycler directly.
     */
    private val recyclerComponent = RecyclerComponent(RecyclerModel())
    private val layoutManager by lazy { LinearLayoutManager(context) }
    /**
     * Measured once, on first access, from the recycler's visible area on screen and then cached;
     * for a rect with top 200 and bottom 1800 it is 1600. Later layout changes do not update it.
     */
    private val contentHeight by lazy {
        Rect().also { recyclerComponent.recycler.getGlobalVisibleRect(it) }.run { bottom - top }
    }

    /**
     * Set in onSetupComponents; reading it, adapter or composer before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var detail: PostDetail
    private lateinit var adapter: PostDetailAdapter
    private lateinit var composer: ComposerBarComponent
    /**
     * Read from the "start_new_comment" argument and cleared on first use in onCommentsFetched, so
     * the composer is auto-focused only after the first fetch.
     */
    private var shouldStartNewComment: Boolean = false
    /**
     * True from the start of commitDraft until success, failure, a mention error or a declined
     * members popup; onEditorPostClicked ignores taps while it is set.
     */
    private var isCommitting: Boolean = false
    /**
     * Request id of the most recent members popup, so onFragmentResult can tell its answer apart
     * from other fragment results.
     */
    private var membersPopupRequestId: String = ""

    /**
     * -1 means no pending scroll. The adapter compares each bound comment's id with it to
     * highlight that comment, and scrollToPendingComment resets it after scrolling.
     */
    private var scrollToCommentId: Long = -1L
    /**
     * One-shot handlers keyed by request id; onFragmentResult invokes a handler once and then
     * removes it.
     */
    private val fragmentResultHandlers: MutableMap<String, MNBiConsumer<String, Serializable?>> = mutableMapOf()

    companion object {
        // Builds a detail fragment that can open with the composer focused; the Boolean is boxed
        // to Serializable and stored under "start_new_comment" next to the card.
        @JvmStatic
        fun create(model: PostCard,
                   startNewComment: Boolean): PostDetailFragment {
            val fragment = PostDetailFragment()
            val arguments = fragment.arguments ?: Bundle()
            mapOf<String, Serializable>(
                    "data_model" to model,
                    "start_new_comment" to startNewComment
            ).forEach { (key, value) -> arguments.putSerializable(key, value) }
            fragment.arguments = arguments
            return fragment
        }

        // Overload chosen by the Long argument: stores the comment id under "scroll_to_comment",
        // so the thread scrolls to and highlights that comment once comments load.
        @JvmStatic
        fun create(model: PostCard,
                   scrollToCommentId: Long): PostDetailFragment {
            val fragment = PostDetailFragment()
            val arguments = fragment.arguments ?: Bundle()
            mapOf<String, Serializable>(
                    "data_model" to model,
                    "scroll_to_comment" to scrollToCommentId
            ).forEach { (key, value) -> arguments.putSerializable(key, value) }
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Exposes the post card to the fragment model as a named field.
     */
    override fun onCreateFragmentModel(): FragmentModel {
        return super.onCreateFragmentModel()
                .attachField("field:post_card", card)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Listens for post-update broadcasts for this card only and only when it is an "event"
        // post; a successful refetch shows the tap-to-update badge, and errors are dropped.
        addBroadcastObserver(BroadcastObserver(
                this,
                "event:data:post_update",
                {
                    // A broadcast without the id key reads as -1 and is matched against the card's
                    // postId.
                    if (it.getLong("Key::post_id", -1L) == card.postId &&
                            card.postType == "event") {
                        card.card.refetchData(
                                this,
                                { refreshPostBadge() },
                                { /* ignore errors */ }
                        )
                    }
                })
        )

        // Registers the card with AppModel's update list; onDestroy removes it again, so the two
        // calls stay paired over the fragment's life.
        AppModel.getInstance().addToUpdateModelsList(card.card)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        // Pushes the card's final state into AppModel before leaving the update list.
        AppModel.getInstance().updatePostInModels(card.card, false)
        AppModel.getInstance().removeFromUpdateModelsList()
        super.onDestroy()
    }

    /**
     * Three cases. The members popup answered true resumes the paused commit without a second
     * mention check. Any other answer to that popup, including null or false, ends the commit. Any
     * other request id goes to a registered handler, if one exists.
     */
    override fun onFragmentResult(requestId: String, data: Serializable?) {
        if (requestId == membersPopupRequestId && data as? Boolean == true) {
            composer.model.markBusy()
            commitDraft(false) { markComposerIdle() }
        }
        // Declining the popup ends the paused commit.
        else if (requestId == membersPopupRequestId) { isCommitting = false; markComposerIdle() }
        else if (fragmentResultHandlers.containsKey(requestId)) {
            // Handler results are forwarded only when a handler was registered for this exact id;
            // results with unknown ids are ignored.
            Timber.d("Forwarding Request Result [" + requestId + "] to Registered Handler")
            MNCallback.safeInvoke(fragmentResultHandlers[requestId], requestId, data)
            // Removing the handler after it runs makes it one-shot, so a repeated result with the
            // same id is not delivered again.
            fragmentResultHandlers.remove(requestId)
        }
    }

    override fun onMainFragmentResume() {
        super.onMainFragmentResume()
        // Refreshes course state for the card's owning space whenever the main fragment resumes.
        CourseHelper.refreshCourseAfterAppResume(this, card.owningSpaceTag)
    }

    /**
     * Reports true while the recycler can still move down (direction 1); only at its end does the
     * parent container decide.
     */
    override fun canScrollDown(): Boolean {
        return recyclerComponent.recycler.canScrollVertically(1) || super.canScrollDown()
    }

    override fun canScrollUp(): Boolean {
        return recyclerComponent.recycler.canScrollVertically(-1) || super.canScrollUp()
    }

    /**
     * The body does not scroll itself; the recycler inside it handles all scrolling.
     */
    override fun canBodyScroll() = false

    /**
     * Order matters here. The arguments are read before PostDetail is built because it takes
     * scrollToCommentId. The adapter is attached before the composer is built, and the fetch
     * starts last so its callbacks find the adapter, composer and flags ready.
     */
    override fun onSetupComponents() {
        card.setContext(this)

        shouldStartNewComment = getArgumentSafe("start_new_comment", false)
        scrollToCommentId = getArgumentSafe("scroll_to_comment", -1L)
        // PostDetail owns the item list the adapter renders; the adapter is given the same
        // instance, so list changes show after a notify call.
        detail = PostDetail(card, scrollToCommentId)
        adapter = PostDetailAdapter(this, detail)
        recyclerComponent.setAdapter(adapter).setLayoutManager(layoutManager)

        // The composer starts from the global current draft and is hidden when comments are
        // disabled; its four listeners forward to the private composer callbacks below.
        composer = ComposerBarComponent(ComposerBarModel()
                .setDraft(DraftComment.current())
                .setThemeContext(card.contextTheme)
                .toggleGone(!detail.commentsEnabled)
                .setContrastStyle(card.contrastStyle)
                .setOnAttachImageClickListener { model, onFileSelected ->
                    onImageAttachClicked(model, onFileSelected)
                }
                .setOnAttachFileClickListener { model, onFileSelected ->
                    onFileAttachClicked(this, model, onFileSelected)
                }
                .setOnCancelClickListener { model ->
                    onEditorCancelClicked(model)
                }
                .setOnCommitClickListener { model ->
                    onEditorPostClicked(model)
                })

        // Sets the context text, hint and commit button label for whatever draft was already
        // current when the screen opened.
        updateComposerForDraft()

        with(titleModel) {
            setPrimaryLeftDefault(this@PostDetailFragment)

            // The more icon is left off only for course lessons that have comments disabled; every
            // other post gets it.
            if (!card.isCourseLesson || card.commentsEnabled) {
                setPrimaryRightIcon(R.drawable.more_24) { onMoreMenuClicked(it) }
            }
        }

        TitleComponent(titleModel).attachToFragment(this)
        addBodyComponent(recyclerComponent)

        // The scroll-linked background effect applies only to contrast styles 1 and 2, and style 1
        // takes the dark branch.
        if (card.contrastStyle.isEqualAny(1, 2)) {
            val colorStyleIsDark = card.contrastStyle == 1

            recyclerComponent.setScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Alpha is 0.7 once the first item has scrolled past. Otherwise it is the
                    // scroll offset divided by the container height, clamped to [0.3, 0.7] for
                    // dark or [0, 0.7] otherwise; offset 400 over height 1600 gives 0.25, which
                    // becomes 0.3 when dark and stays 0.25 otherwise.
                    val offset: Int = recyclerView.computeVerticalScrollOffset()
                    val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                    val alpha =
                            if (firstVisiblePosition > 0) 0.7f
                            else (offset / getContentContainerHeight().toFloat())
                                    .coerceIn(if (colorStyleIsDark) 0.3f else 0f, 0.7f)

                    // The dark style tints the container with black at that alpha. The other style
                    // blends the theme button color toward white or black, based on whether the
                    // button color is light.
                    if (colorStyleIsDark)
                        withContainerBackgroundTint(ViewHelper.adjustColorAlpha(MNColor.black, alpha))
                    else
                        withContainerBackgroundColor(ViewHelper.blendColors(
                                card.contextTheme.buttonColor,
                                if (card.contextTheme.isButtonColorLight) MNColor.white else MNColor.black,
                                alpha))
                }
            })
        }

        // The composer is added as a footer even when hidden, so toggling its visibility later
        // needs no re-attach.
        addFooterComponent(composer)

        // Comments are fetched only when enabled; success rebinds the comment rows and may focus
        // the composer or scroll, and failure shows a toast.
        if (detail.commentsEnabled) {
            detail.fetchComments(
                    this,
                    { onCommentsFetched() },
                    { showCommentsError(it) }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Only contrast style 1 puts the top bar over the container while this fragment is in
        // front.
        if (card.contrastStyle == 1) {
            FullScreenContainerDialog.getInstance()?.setTopBarOverContainer(true)
        }
    }

    override fun onPause() {
        // Reset unconditionally, whatever the contrast style, so the setting never leaks to the
        // next screen.
        FullScreenContainerDialog.getInstance()?.setTopBarOverContainer(false)
        super.onPause()
    }

    /**
     * SHARED METHODS
     */

    override fun onBack(onContinueBack: MNAction?) {
        // A clean draft is reset and back continues at once. A dirty draft shows a dialog, and
        // onContinueBack runs only after the user confirms the discard.
        if (confirmDiscardIfDirty(onContinueBack)) {
            MNCallback.safeInvoke(onContinueBack)
        }
    }

    override fun getContainerTitleModel() = titleModel

    override fun enableScrollParentInterceptTouchEvent(enable: Boolean) {
        recyclerComponent.enableInterceptTouchEvent(enable)
    }

    /**
     * Returns the cached measurement that the scroll listener divides by.
     */
    override fun getContentContainerHeight() = contentHeight

    /**
     * Whatever card is passed, only row 0, the post card row, is rebound.
     */
    override fun notifyItemChanged(postCard: PostCard) {
        refreshFirstItem()
    }

    override fun notifyDataSetChanged() {
        adapter.notifyDataSetChanged()
    }

    override fun registerFragmentResultHandler(requestId: String,
                                               callback: MNBiConsumer<String, Serializable?>) {
        Timber.d("Registering Fragment Result Handler: $requestId")
        // A second registration with the same id replaces the earlier handler.
        fragmentResultHandlers[requestId] = callback
    }

    override fun setDetailBackgroundImage(url: String) {
        withContainerBackgroundImage(url)

        // Ensure the recycler has an update onScroll
        recyclerComponent.recycler.onScrolled(0, 0)
    }

    override fun setDetailBackgroundColor(@ColorInt color: Int) {
        withContainerBackgroundColor(color)

        // Ensure the recycler has an update onScroll
        recyclerComponent.recycler.onScrolled(0, 0)
    }

    override fun getFeedContext(): Int {
        return 10
    }

    override fun onCommentButtonClicked(cardModel: PostCard) {
        // NOOP
    }

    override fun onMoreButtonClicked(cardModel: PostCard) {
        // NOOP
    }

    /**
     * PRIVATE METHODS
     */

    private fun refreshPostBadge() {
        // Shown only after a broadcast-triggered refetch succeeds; tapping it rebinds the post row
        // and hides the badge.
        setFloatingBadgeTitle(getResourceString(R.string.tap_to_update).toUpperCase())
        setFloatingBadgeIcon(R.drawable.refresh_16)
        setFloatingBadgeClickListener {
            refreshFirstItem()
            setShouldShowFloatingBadge(false)
        }
        setShouldShowFloatingBadge(true)
    }

    /**
     * If the draft is dirty this returns after the dialog, and confirming the discard calls this
     * method again through beginNewCommentAfterConfirm, now with a clean draft. Then it starts a
     * new draft for the post, focuses the composer and scrolls to the last row after 300 ms.
     */
    private fun startNewComment() {
        if (!confirmDiscardIfDirty { beginNewCommentAfterConfirm() }) return

        DraftComment.create(detail.postId)
        composer.model.setDraft(DraftComment.current()).markDirty()
        composer.focus()
        runWithDelay({ scrollToLastItemAfterDelay() }, 300L)
    }

    /**
     * Uses the same confirm-then-retry pattern as startNewComment. The composer text switches to
     * editing mode, and the scroll to the edited comment happens about 1 s later: 500 ms here plus
     * 500 ms in focusEditedComment.
     */
    private fun editComment(comment: Comment) {
        if (!confirmDiscardIfDirty { editCommentAfterConfirm(comment) }) return

        DraftComment.edit(detail.postId, comment)
        updateComposerForDraft()
        composer.model.setDraft(DraftComment.current()).markDirty()

        // Allow a moment for the composer and keyboard to settle before we try to scroll
        runWithDelay({ focusEditedComment(comment) }, 500L)
    }

    /**
     * Uses the same pattern as editComment, but it focuses the composer right away and again in
     * focusReplyComment before scrolling to the comment being answered.
     */
    private fun replyToComment(comment: Comment) {
        if (!confirmDiscardIfDirty { replyAfterConfirm(comment) }) return

        DraftComment.createReply(detail.postId, comment)
        updateComposerForDraft()
        composer.model.setDraft(DraftComment.current()).markDirty()
        composer.focus()

        // Allow a moment for the composer and keyboard to settle before we try to scroll
        runWithDelay({ focusReplyComment(comment) }, 500L)
    }

    /**
     * True means the caller may go on now, and a clean draft is also reset here. False means a
     * dialog is showing: discarding resets the composer and then runs onConfirmed, and cancelling
     * puts focus back in the composer.
     */
    private fun confirmDiscardIfDirty(onConfirmed: MNAction?): Boolean {
        return if (DraftComment.current().isDirty) {
            DialogUtil.showCommentDraftDirtyDialog(
                    { onDiscardConfirmed(onConfirmed) },
                    { focusComposerAfterDiscard() }
            ); false
        } else { resetComposer(); true }
    }

    /**
     * Clears the global draft first, so updateComposerForDraft and the re-render both see the
     * empty state.
     */
    private fun resetComposer() {
        DraftComment.clear()
        updateComposerForDraft()
        composer.clearFocus()
        composer.renderAndPopulate()
    }

    /**
     * Position 0 always holds the post card; the comment rows follow it.
     */
    private fun refreshFirstItem() {
        adapter.notifyItemChanged(0)
    }

    /**
     * A 100 ms delay lets pending adapter updates lay out before the smooth scroll starts.
     */
    private fun smoothScrollToPosition(position: Int) {
        runWithDelay({ scrollRecyclerTo(position) }, 100L)
    }

    /**
     * The target position comes from PostDetail's current item list, so it reflects threads
     * expanded or collapsed so far.
     */
    private fun scrollToComment(commentId: Long) {
        smoothScrollToPosition(detail.findCommentIndex(commentId))
    }

    /**
     * With only the post card loaded, itemCount is 1 and this scrolls to position 0.
     */
    private fun scrollToLastItem() {
        smoothScrollToPosition(adapter.itemCount - 1)
    }

    /**
     * Editing is checked before reply, so an editing draft always gets the editing context, no
     * hint and a Save label. A reply gets the "reply to" name and reply hint, and a new comment
     * gets no context text and the comment hint; both of these use the Post label.
     */
    private fun updateComposerForDraft() {
        composer.model.also {
            it.setDraft(DraftComment.current())

            if (DraftComment.current().isEditing) {
                it.setContextTextRes(R.string.editing_comment)
                it.clearHintText()
                it.setCommitButtonTextRes(R.string.save)
            } else {
                if (DraftComment.current().isReply) {
                    it.setContextText(getStringTemplate(R.string.reply_to_template, DraftComment.current().replyingToName))
                    it.setHintTextRes(R.string.reply_hint_ellipsis)
                } else {
                    it.clearContextText()
                    it.setHintTextRes(R.string.comment_hint_ellipsis)
                }

                it.setCommitButtonTextRes(R.string.post)
            }
        }
    }

    /**
     * isCommitting goes true before any network work, so onEditorPostClicked ignores further taps.
     * onCommitSuccess, onCommitFailed, showMentionError and a declined members popup set it back
     * to false. The draft and its list index are captured here, so the request sends this draft
     * even if the composer changes while mention validation or the request is pending.
     */
    private fun commitDraft(validateMentions: Boolean, onComplete: MNAction) {
        Timber.d("Committing Draft Comment...")
        isCommitting = true

        val commitDraft = DraftComment.current()
        // Looks up the row of the comment being edited; onCommitSuccess uses an index above -1 to
        // choose the updated message and a single-row refresh over the posted message and a full
        // rebind.
        val commentIndex = detail.findCommentIndex(commitDraft.originalId)
        val onValidationFinished = MNAction { commitDraftRequest(commitDraft, commentIndex, onComplete) }

        if (validateMentions) {
            Timber.d("Validating At-Mentions...")
            // Three outcomes. Clean mentions send the request. Unmentioned members open the popup
            // and leave the commit paused with isCommitting still true until onFragmentResult. An
            // error goes to showMentionError.
            detail.validateDraftMentions(
                    this,
                    commitDraft,
                    onValidationFinished,
                    { memberList ->
                        Timber.d("Launching Members Not Mentioned Popup...")
                        // The returned id is kept so the popup's result can be matched; the
                        // captured draft is not sent on this path.
                        val requestId = MembersNotMentionedPopup.showAppropriateDialog(memberList)
                        this.membersPopupRequestId = requestId
                    },
                    { showMentionError(it) }
            )
        } else {
            Timber.d("Skipping At-Mention Validation...")
            // Taken when resuming after the popup was accepted, so the mentions are not checked
            // twice.
            MNCallback.safeInvoke(onValidationFinished)
        }
    }

    /**
     * Used by the cancel button; a clean draft is reset and true is returned.
     */
    private fun confirmDiscardIfDirty(): Boolean = confirmDiscardIfDirty(null)

    /**
     * CALLBACKS
     */

    private fun showCommentsError(error: CommandError) {
        ToastUtil.showError(error)
    }

    private fun onCommentsFetched() {
        // Starts at 1 so the post card row at 0 is not rebound; with 12 items this covers
        // positions 1 to 11.
        adapter.notifyItemRangeChanged(1, adapter.itemCount - 1)

        // Starting a new comment takes precedence over scrolling to a requested comment; post()
        // delays either action until after the current layout pass.
        if (shouldStartNewComment) {
            shouldStartNewComment = false
            post { focusComposerAndScroll() }
        } else if (scrollToCommentId > -1L) {
            post { scrollToPendingComment() }
        }
    }

    private fun focusComposerAndScroll() {
        composer.focus(true)
        // Waits 300 ms so the keyboard can open before scrolling to the last row.
        runWithDelay({ scrollToLastItemFromCallback() }, 300L)
    }

    private fun scrollToLastItemFromCallback() = scrollToLastItem()

    /**
     * The id is reset after scrolling, so later fetches do not scroll again and later binds stop
     * highlighting that comment.
     */
    private fun scrollToPendingComment() {
        scrollToComment(scrollToCommentId)
        scrollToCommentId = -1L
    }

    private fun onMoreMenuClicked(it: IconGutterModel) {
        DialogUtil.showRootMoreMenu(card) { onMoreMenuResult(it) }
    }

    private fun onMoreMenuResult(result: MoreMenuResult) {
        // Action 1 rebinds every row, 6 opens PostFragment, and 7 or 8 clear the draft before
        // going back; any other action is ignored.
        when (result.menuAction) {
            1 -> notifyDataSetChanged()
            6 -> PostFragment.create().show()
            7,
            8 -> {
                DraftComment.clear()
                FragmentNavigator.handleBackPressed()
            }
        }
    }

    // Composer Callbacks

    private fun onImageAttachClicked(compModel: ComposerBarModel,
                                     onImageSelected: MNConsumer<FileInfo>) {
        Timber.d("Image Attachment Button Clicked...")
        // The chooser result is filtered in onImageChosen before reaching the composer.
        DialogUtil.showImageChooserDialog { onImageChosen(onImageSelected, it) }
    }

    private fun onImageChosen(onImageSelected: MNConsumer<FileInfo>, optionalFile: MNOptional<*>) {
        // An empty choice or a non-image file is dropped without feedback.
        val attachedFile = optionalFile.value as FileInfo?
        if (attachedFile == null || !attachedFile.isImage) return
        MNCallback.safeInvoke(onImageSelected, attachedFile)
    }

    private fun onFileAttachClicked(fragment: PostDetailFragment,
                                    compModel: ComposerBarModel,
                                    onFileSelected: MNConsumer<FileInfo?>) {
        Timber.d("File Attachment Button Clicked...")
        // Asks the system for any openable file of any MIME type.
        val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE)
        chooseFile.type = "*/*"

        // A fresh request code is captured by the handler below, so a result is accepted only when
        // it carries this same code.
        val requestCode = IdFactory.generateActivityResultRequestCode()
        fragment.setActivityResultHandler { pRequestCode, pResultCode, pData ->
            onFileActivityResult(requestCode, onFileSelected, pRequestCode, pResultCode, pData)
        }

        fragment.startActivityForResult(chooseFile, requestCode)
    }

    private fun onFileActivityResult(requestCode: Int,
                                     onFileSelected: MNConsumer<FileInfo?>,
                                     pRequestCode: Int?,
                                     pResultCode: Int?,
                                     pData: Intent?) {
        // Logs every result before filtering, including ones that will be rejected.
        Timber.d("Got Activity Result: " + pRequestCode + ", " + pResultCode + ", " + pData.toDebugString())

        // Make sure the request was successful and matches what we sent out
        if (pData == null || pRequestCode == null || pRequestCode != requestCode || pResultCode == null || pResultCode != Activity.RESULT_OK) return

        // A URI that FileInfo cannot describe yields null, and nothing is passed to the composer.
        val fileInfo = FileInfo.fromUri(pData.data)
        if (fileInfo != null) MNCallback.safeInvoke(onFileSelected, fileInfo)
    }

    /**
     * The Boolean goes back to the composer: true when the draft was clean and has been reset,
     * false while the discard dialog is showing.
     */
    private fun onEditorCancelClicked(compModel: ComposerBarModel): Boolean {
        Timber.d("Editor Cancel Button Clicked...")
        return confirmDiscardIfDirty()
    }

    private fun onEditorPostClicked(editModel: ComposerBarModel) {
        Timber.d("Editor Post Button Clicked...")
        // Drops taps while an earlier commit, or its members popup, is still pending.
        if (isCommitting) return

        // The bar stays busy until the commit finishes either way, because markIdle is passed in
        // as the completion action.
        editModel.markBusy()
        commitDraft(true) { editModel.markIdle() }
    }

    // Post detail adapter

    private class PostDetailAdapter(
            private val fragment: PostDetailFragment,
            private val detail: PostDetail) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Each view type builds its own component, wrapped in a ComponentViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createComponentHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because createComponentHolder only returns ComponentViewHolder
            // instances.
            bindComponent(holder as ComponentViewHolder<BaseComponent<*, *>>, position)
        }

        override fun getItemCount(): Int {
            // The count comes from PostDetail, so rows appear or disappear only after its list
            // changes and a notify call.
            return detail.detailItemsCount
        }

        /**
         * Maps content, comment, pager and reply items to 0 through 3; any other item gets -1,
         * which becomes an UnimplementedComponent.
         */
        override fun getItemViewType(position: Int): Int {
            return when (detail.get(position)) {
                is ContentItem -> 0
                is CommentItem -> 1
                is CommentPagerItem -> 2
                is CommentReplyItem -> 3
                else -> -1
            }
        }

        fun createComponentHolder(parent: ViewGroup, viewType: Int): ComponentViewHolder<BaseComponent<*, *>> {
            return when (viewType) {
                0 -> {
                    // Only the post component runs onSetupComponents after creating its view; the
                    // other types are only created and wrapped.
                    val postComp = PostCardComponentResolver.createFromCardModel(detail.card)
                    postComp.createView(parent.getInflater(), parent)
                    postComp.onSetupComponents()
                    postComp.wrapInVH()
                }

                1 -> {
                    val commentComp = CommentComponent(CommentModel())
                    commentComp.createView(parent.getInflater(), parent)
                    commentComp.wrapInVH()
                }

                2 -> {
                    val pagerComp = CommentPagerComponent(CommentPagerModel())
                    pagerComp.createView(parent.getInflater(), parent)
                    pagerComp.wrapInVH()
                }

                3 -> {
                    val replyComp = CommentReplyComponent(CommentReplyModel())
                    replyComp.createView(parent.getInflater(), parent)
                    replyComp.wrapInVH()
                }

                else -> {
                    val comp = UnimplementedComponent.create()
                    comp.createView(parent.getInflater(), parent)
                    comp.wrapInVH()
                }
            }
        }

        fun bindComponent(holder: ComponentViewHolder<BaseComponent<*, *>>, position: Int) {
            // Each branch fills the holder's model from the item at this position and re-renders
            // it; the listeners are reset on every bind so a recycled holder acts on its current
            // comment.
            val item = detail.get(position)
            if (item is ContentItem) {
                // The card model is attached again on every bind, so a rebind of row 0 shows the
                // latest card data.
                PostCardComponentResolver.attachCardModel(
                        holder.component as PostCardComposite<*, *>,
                        detail.card
                )

                holder.component.renderAndPopulate()
            } else if (item is CommentItem) {
                val comp = holder.component as CommentComponent
                val commentModel = comp.model

                // set the comment
                commentModel.setComment((detail.get(position) as CommentItem).comment)
                // Comments take the card's theme so they match the post.
                commentModel.setThemeContext(detail.card.contextTheme)

                // Optionally highlight the comment
                commentModel.toggleHighlight(commentModel.comment.id == fragment.scrollToCommentId)

                // Set the default callbacks
                commentModel.setOnAttributionClickListener { onAttributionClicked(commentModel) }
                // These lambdas capture this adapter and component so the companion callbacks can
                // reach the fragment, the detail and the row.
                commentModel.setOnCheerIconClickListener { onCheerIconClicked(commentModel, this, comp) }
                commentModel.setOnReplyIconClickListener { onReplyIconClicked(commentModel, this, comp) }
                commentModel.setOnReplyClickListener { onReplyButtonClicked(commentModel, this) }
                commentModel.setOnMediaClickListener { onMediaClicked(commentModel) }
                commentModel.setOnOptionsClickListener { onOptionsClicked(commentModel, this) }

                comp.renderAndPopulate()
            } else if (item is CommentPagerItem) {
                val comp = holder.component as CommentPagerComponent
                val pagerItem = detail.get(position) as CommentPagerItem
                val pagerModel = comp.model

                // Set the pager data
                pagerModel.setStyle(detail.card.contrastStyle)
                pagerModel.setThemeContext(detail.card.contextTheme)
                pagerModel.setCount(pagerItem.count)
                pagerModel.setDepth(pagerItem.depth)
                pagerModel.setDirection(pagerItem.direction)

                // Set the default callbacks
                pagerModel.setOnClickHandler { onPagerClicked(pagerItem, comp, this) }
                // The pager reuses the same model object across binds, and its click handler
                // captures this position's pager item.
                comp.renderAndPopulate()
            } else if (item is CommentReplyItem) {
                val comp = holder.component as CommentReplyComponent
                val replyItem = detail.get(position) as CommentReplyItem
                val replyModel = comp.model

                // Set the reply data
                replyModel.setThemeContext(detail.card.contextTheme)
                replyModel.setStyle(detail.card.contrastStyle)
                // The reply row shows the current user's avatar, since the user is the one who
                // would reply.
                replyModel.setCurrentUserAvatar()
                replyModel.setDepth(replyItem.depth)
                // The text is built from the item on every bind.
                replyModel.setText(replyItem.buildText())

                // Set the default callbacks
                replyModel.setOnClickHandler { onReplyItemClicked(replyItem, this) }
                comp.renderAndPopulate()
            } else {
                // Unknown items are logged and rendered as whatever component the holder already
                // has.
                Timber.w("Unknown Item Type: " + detail.get(position).javaClass.canonicalName)
                holder.component.renderAndPopulate()
            }
        }

        /**
         * The callbacks reach the fragment and detail through the adapter parameter, so they can
         * live in the companion object.
         */
        companion object {
            // Comment callbacks
            private fun onAttributionClicked(commentModel: CommentModel) {
                Timber.d("Comment [" + commentModel.comment.id + "] Attribution Clicked")
                // The keyboard is closed before the profile screen is opened.
                AppUtil.hideKeyboard()
                ProfileFragment.createForUser(commentModel.comment.creatorId).show()
            }

            private fun onCheerIconClicked(commentModel: CommentModel,
                                   adapter: PostDetailAdapter,
                                   comp: CommentComponent) {
                // The row re-renders only when toggleCheer calls back; no failure handler is
                // passed.
                Timber.d("Comment [" + commentModel.comment.id + "] Cheer Icon Clicked")

                // Update the cheer status
                commentModel.comment.toggleCheer(
                        adapter.fragment,
                        { comp.renderAndPopulate() }
                )
            }

            private fun onReplyIconClicked(commentModel: CommentModel,
                                   adapter: PostDetailAdapter,
                                   comp: CommentComponent) {
                Timber.d("Comment [" + commentModel.comment.id + "] Reply Icon Clicked")
                // A parent with replies toggles its thread: visible children are collapsed, and
                // otherwise the children are fetched unless a fetch is already running. Any other
                // comment starts a reply.
                if (commentModel.comment.isParent && commentModel.comment.replyCount > 0) {
                    if (adapter.detail.getVisibleThreadItems(commentModel.comment.id) > 0) {
                        adapter.detail.collapseThread(commentModel.comment.id)
                        adapter.notifyDataSetChanged()
                    } else if (!comp.model.isBusy) {
                        comp.model.markBusy()
                        adapter.detail.fetchChildComments(
                                adapter.fragment,
                                commentModel.comment.id,
                                { onReplyFetchSuccess(comp, adapter, commentModel) },
                                { onReplyFetchFailure(comp, it) }
                        )
                    }
                } else {
                    adapter.fragment.replyToComment(commentModel.comment)
                }
            }

            private fun onReplyFetchSuccess(comp: CommentComponent,
                                    adapter: PostDetailAdapter,
                                    commentModel: CommentModel) {
                // Scrolls to the last comment of the just-expanded thread so the fetched replies
                // come into view.
                comp.model.markIdle()
                adapter.notifyDataSetChanged()
                adapter.fragment.smoothScrollToPosition(adapter.detail.findLastCommentIndex(commentModel.comment.id))
            }

            private fun onReplyFetchFailure(comp: CommentComponent, error: CommandError) {
                comp.model.markIdle()
                DialogUtil.showError(error)
            }

            private fun onReplyButtonClicked(commentModel: CommentModel, adapter: PostDetailAdapter) {
                // Every reply entry point goes through replyToComment and its dirty-draft check.
                Timber.d("Comment [" + commentModel.comment.id + "] Reply Button Clicked")
                adapter.fragment.replyToComment(commentModel.comment)
            }

            private fun onMediaClicked(commentModel: CommentModel) {
                Timber.d("Comment [" + commentModel.comment.id + "] Media Clicked")
                commentModel.comment.openAttachedMedia()
            }

            private fun onOptionsClicked(commentModel: CommentModel, adapter: PostDetailAdapter) {
                Timber.d("Comment [" + commentModel.comment.id + "] Options Menu Clicked")
                // Edit, reply and delete callbacks are supplied; the delete lambda returns Unit
                // explicitly to match the type the dialog expects.
                DialogUtil.showCommentMoreDialog(
                        adapter.detail.card,
                        commentModel.comment,
                        { onOptionEditClicked(commentModel, adapter) },
                        { onOptionReplyClicked(commentModel, adapter) },
                        { onOptionDeleteClicked(commentModel, adapter); Unit }
                )
            }

            private fun onOptionEditClicked(commentModel: CommentModel, adapter: PostDetailAdapter) {
                adapter.fragment.editComment(commentModel.comment)
            }

            private fun onOptionReplyClicked(commentModel: CommentModel, adapter: PostDetailAdapter) {
                adapter.fragment.replyToComment(commentModel.comment)
            }

            private fun onOptionDeleteClicked(commentModel: CommentModel, adapter: PostDetailAdapter) {
                // The list is rebound only after a successful delete; a failure is logged and
                // shown.
                adapter.detail.deleteComment(
                        adapter.fragment,
                        commentModel.comment,
                        { onCommentDeleted(adapter) },
                        { reportDeleteError(it) }
                )
            }

            private fun onCommentDeleted(adapter: PostDetailAdapter) {
                Timber.d("Comment Deleted")
                adapter.notifyDataSetChanged()
            }

            private fun reportDeleteError(error: CommandError) {
                Timber.e("Failed to delete comment: " + error.message)
                DialogUtil.showError(error)
            }

            // Pager callbacks
            private fun onPagerClicked(pagerItem: CommentPagerItem,
                               component: CommentPagerComponent,
                               adapter: PostDetailAdapter) {
                // The pager stays busy until the fetch or the error callback clears it.
                Timber.d("Comment Pager for Thread " + pagerItem.parentId + " Clicked")
                val onComplete = MNAction { onPagerFetched(component, adapter) }
                val onError = MNConsumer { error: CommandError -> onPagerError(component, error) }

                component.model.markBusy()
                // Pagers inside a thread page that parent's children in the pager's direction;
                // top-level pagers page the root comments.
                if (pagerItem.hasParent) {
                    adapter.detail.paginateChildComments(
                            adapter.fragment,
                            pagerItem.direction,
                            pagerItem.parentId,
                            onComplete,
                            onError
                    )
                } else {
                    adapter.detail.paginateRootComments(
                            adapter.fragment,
                            pagerItem.direction,
                            onComplete,
                            onError
                    )
                }
            }

            private fun onPagerFetched(component: CommentPagerComponent, adapter: PostDetailAdapter) {
                component.model.markIdle()
                adapter.notifyDataSetChanged()
            }

            private fun onPagerError(component: CommentPagerComponent, error: CommandError) {
                component.model.markIdle()
                DialogUtil.showError(error)
            }

            // Reply item callbacks
            private fun onReplyItemClicked(replyItem: CommentReplyItem, adapter: PostDetailAdapter) {
                // A reply row tied to a comment replies to that comment; otherwise it starts a new
                // top-level comment.
                if (replyItem.hasTargetComment) {
                    Timber.d("Comment Reply for Thread " + replyItem.targetCommentId + " Clicked")
                    adapter.fragment.replyToComment(replyItem.targetComment)
                } else {
                    Timber.d("Comment Reply for Root Thread Clicked")
                    adapter.fragment.startNewComment()
                }
            }
        }
    }

    /**
     * CALLBACKS
     */

    private fun beginNewCommentAfterConfirm() = startNewComment()

    private fun scrollToLastItemAfterDelay() = scrollToLastItem()

    /**
     * Runs again after a confirmed discard; on this pass the draft is clean, so the edit goes
     * ahead.
     */
    private fun editCommentAfterConfirm(comment: Comment) = editComment(comment)

    /**
     * Focuses the composer, then waits another 500 ms for the keyboard before scrolling.
     */
    private fun focusEditedComment(comment: Comment) {
        composer.focus()
        runWithDelay({ scrollToEditedComment(comment) }, 500L)
    }

    private fun scrollToEditedComment(comment: Comment) = scrollToComment(comment.id)

    private fun replyAfterConfirm(comment: Comment) = replyToComment(comment)

    private fun focusReplyComment(comment: Comment) {
        composer.focus()
        runWithDelay({ scrollToRepliedComment(comment) }, 500L)
    }

    private fun scrollToRepliedComment(comment: Comment) = scrollToComment(comment.id)

    private fun onDiscardConfirmed(onConfirmed: MNAction?) {
        resetComposer()
        MNCallback.safeInvoke(onConfirmed)
    }

    private fun focusComposerAfterDiscard() = composer.focus()

    // Recycler scrolling

    private fun scrollRecyclerTo(position: Int) {
        // A smooth scroll, so the user sees the list move to the target row.
        recyclerComponent.recycler.smoothScrollToPosition(position)
    }

    // Draft commit

    private fun commitDraftRequest(draft: DraftComment,
                                   commentIndex: Int,
                                   onSuccess: MNAction) {
        // The completion action is passed to both outcomes, so the composer becomes idle after
        // success or failure alike.
        detail.commitDraft(
                this,
                draft,
                { onCommitSuccess(commentIndex, onSuccess, it) },
                { onCommitFailed(onSuccess, it) }
        )
    }

    private fun onCommitSuccess(commentIndex: Int,
                                onComplete: MNAction,
                                modifiedCommentId: Long) {
        // The draft is cleared before the refresh so the composer is empty when the updated rows
        // appear.
        resetComposer()
        // An index above -1 means an existing comment was edited; otherwise a new comment was
        // posted.
        if (commentIndex > -1) {
            ToastUtil.showDefault(R.string.comment_updated)
            adapter.notifyItemChanged(commentIndex)
        } else {
            ToastUtil.showDefault(R.string.comment_posted)
            adapter.notifyDataSetChanged()
        }

        adapter.notifyDataSetChanged()

        // Cleared before scrolling and running the completion action, so a new commit is allowed
        // as soon as the composer becomes idle.
        isCommitting = false
        scrollToComment(modifiedCommentId)
        MNCallback.safeInvoke(onComplete)
    }

    private fun onCommitFailed(onComplete: MNAction, error: CommandError) {
        // The draft is not reset on failure, so the text stays in the composer for another try.
        isCommitting = false
        MNCallback.safeInvoke(onComplete)
        DialogUtil.showError(error)
    }

    private fun showMentionError(error: CommandError) {
        // Ends the commit without sending the request; the draft is kept.
        isCommitting = false
        markComposerIdle()
        DialogUtil.showError(error)
    }

    /**
     * Used on paths where no completion action from the post button is available.
     */
    private fun markComposerIdle() {
        composer.model.markIdle()
    }

}
