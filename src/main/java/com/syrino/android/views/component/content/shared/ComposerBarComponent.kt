/*
 * A composer bar view component that edits a draft's text with @-mention suggestions, attaches a
 * single image or file, resolves links found in the text, and slides a commit button in or out.
 * Each edit flows through saveDraftContent into model.draft and then refreshComposerState, which
 * derives the typing signal, the commit button animation and the media preview from the draft.
 * Mention tokens from the edit field are debounced for 500 ms before the adapter searches, and
 * link resolution is debounced for 1 s after the last save. Uploads and link resolution share one
 * spinner and the assetUploading flag. The commit animation flags keep a refresh that arrives
 * mid-animation from starting a second animation.
 */
package com.syrino.android.views.component.content.shared

import android.os.Handler
import android.text.Editable
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.linkedin.android.spyglass.mentions.MentionSpanConfig
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager
import com.linkedin.android.spyglass.tokenization.QueryToken
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig
import com.syrino.android.R
import com.syrino.android.extensions.ColorPainter
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.getDrawable
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.isVisible
import com.syrino.android.extensions.setMargins
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.content.feed.EmbeddedMediaModel
import com.syrino.android.models.component.content.shared.ComposerBarModel
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.FileInfo
import com.syrino.android.models.data.MemberMention
import com.syrino.android.models.utils.MNColor
import com.syrino.android.models.utils.ToastUtil
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.views.adapters.MentionMemberAdapter
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.content.feed.EmbeddedMediaComponent
import com.syrino.android.views.ui.CustomEditText
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.ui.CustomVerticalScrollView
import com.syrino.android.views.ui.IconView
import com.syrino.android.views.ui.MBRecyclerView
import com.syrino.android.views.ui.SpinnerView
import com.syrino.android.views.utils.AnimationHelper
import com.syrino.android.views.utils.DialogUtil

import timber.log.Timber

/**
 * Binds the composer layout to a ComposerBarModel and keeps the edit field, the draft and the
 * attachment preview in step.
 */
class ComposerBarComponent(model: ComposerBarModel)
    : BaseComponent<ComposerBarComponent, ComposerBarModel>(model)
{
    //region Dependencies
    private val linkResolveHandler = Handler()
    /**
     * Debounces mention searches: every new query token cancels whatever search is still waiting
     * on this handler.
     */
    private val mentionsHandler = Handler()
    /**
     * Preview for the draft's attachment, shown inside input_media and repopulated on every
     * refreshComposerState.
     */
    private val mediaComponent = EmbeddedMediaComponent(EmbeddedMediaModel())

    /**
     * Assigned in onInitializeLayout; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mentionsRunner: Runnable
    private lateinit var mentionsAdapter: MentionMemberAdapter
    /**
     * Assigned only when an @ token is accepted, and the runner that reads it is posted just after
     * that assignment, so it is always set when runMentionSearch runs.
     */
    private lateinit var mentionsQuery: QueryToken
    //endregion

    //region State
    private var attachmentsExpanded = false
    /**
     * Set when the slide-in starts and cleared only in onCommitAnimationEnd after a slide-out, so
     * it stays true for as long as the button is shown or leaving.
     */
    private var commitAnimating = false
    /**
     * Records a dirty refresh that arrived while commitAnimating was set; onCommitAnimationEnd
     * replays it with another refresh.
     */
    private var commitAnimationQueued = false
    /**
     * Mirrors the visibility of mentions_layout and is reported back to the tokenizer through
     * isDisplayingSuggestions.
     */
    private var suggestionsShowing = false
    // Set while the input is filled programmatically so the text watcher ignores the change
    private var suppressTextWatcher = false
    /**
     * True during an asset upload and during link resolution, since both go through setUploading;
     * while set, the attachment buttons stay greyed.
     */
    private var assetUploading = false
    //endregion

    //region Lifecycle
    override fun getLayoutResource() = R.layout.component_composer_bar

    override fun onInitializeLayout(view: View)
    {
        // The preview's close button removes the draft attachment instead of only hiding the
        // preview.
        mediaComponent.attachRootView(find(R.id.input_media))
        mediaComponent.model.toggleCloseButton(true)
            .setOnCloseButtonClickListener { onMediaDeleteClicked(it) }

        find<IconView>(R.id.context_cancel).setOnClickListener { onContextCloseClicked(it) }
        find<CustomTextView>(R.id.commit_button).setOnClickListener { onCommitClicked(it) }
        // Every text edit is routed to draft saving unless suppressTextWatcher is set.
        find<CustomEditText>(R.id.input_edit).addAfterTextChangedWatcher(::onInputTextChanged)
        find<IconView>(R.id.attachments_button).setOnClickListener { onAttachmentsToggleClicked(it) }
        find<IconView>(R.id.photo_button).setOnClickListener { onPhotoButtonClicked(it) }
        find<IconView>(R.id.file_button).setOnClickListener { onFileButtonClicked(it) }

        mentionsRunner = Runnable { runMentionSearch() }
        // The adapter runs the member search and reports back through the two handlers below, so
        // suggestions never come from the edit field's own suggestion lists.
        mentionsAdapter = MentionMemberAdapter(subscriptionContext)
        mentionsAdapter.setOnSearchResultHandler(::onMentionSearchResults)
        mentionsAdapter.setOnResultSelectedHandler(::onMentionSelected)
        find<MBRecyclerView>(R.id.mentions_recycler).layoutManager = LinearLayoutManager(rootView.context)
        find<MBRecyclerView>(R.id.mentions_recycler).adapter = mentionsAdapter

        if (model.contrastStyle == 1) {
            find<View>(R.id.mentions_shadow).background = getDrawable(R.drawable.gradient_background_shadow_dark)
        }

        ColorPainter.paint(find<CustomVerticalScrollView>(R.id.input_scroll).background, R.color.grey_2)

        find<CustomEditText>(R.id.input_edit).apply {
            // Android does not restore the field's saved state; loadDraftContent refills it from
            // the draft.
            setSaveEnabled(false)
            setShowSoftInputOnFocus(true)
            // With threshold 1, a single typed character after the trigger is enough to form a
            // query token, and a query may span up to three words.
            setTokenizer(WordTokenizer(
                    WordTokenizerConfig.Builder()
                        .setThreshold(1)
                        .setMaxNumKeywords(3)
                        .build()
            ))
            // The receiver's returned list is always empty; results arrive asynchronously through
            // the adapter.
            setQueryTokenReceiver { queryToken: QueryToken -> onMentionQueryToken(queryToken) }
            // Lets the mention library show or hide suggestions through setMentionsVisible, so
            // suggestionsShowing stays accurate.
            setSuggestionsVisibilityManager(object : SuggestionsVisibilityManager
            {
                override fun displaySuggestions(display: Boolean)
                {
                    setMentionsVisible(display)
                }
                override fun isDisplayingSuggestions(): Boolean
                {
                    return suggestionsShowing
                }
            })
            // Mention spans take the current community's theme link color.
            setMentionSpanConfig(
                    MentionSpanConfig.Builder()
                        .setMentionTextColor(Community.current().theme.linkColor)
                        .build()
            )
        }
    }

    override fun onRenderLayout()
    {
        find<LinearLayout>(R.id.attachment_layout).visible(model.supportAttachments)
        // With the attachment row visible the input scroll gets no margin, otherwise an 8dp margin
        // on its own.
        if (model.supportAttachments) find<CustomVerticalScrollView>(R.id.input_scroll).setMargins(0)
        else find<CustomVerticalScrollView>(R.id.input_scroll).setMargins(getDp(R.dimen.pixel_8dp))

        find<CustomEditText>(R.id.input_edit).setMaxLength(model.getMaximumInputLength())
    }

    /**
     * Context views run first so the hint and commit label are set, the draft text is loaded next,
     * and the refresh runs last because it reads the loaded draft.
     */
    override fun onPopulateView()
    {
        updateContextViews()
        loadDraftContent()
        refreshComposerState()
    }

    //endregion

    //region Media
    private fun onMediaDeleteClicked(media: EmbeddedMediaModel?)
    {
        Timber.d("Media Delete Clicked")
        // The draft is saved and refreshed at once so the preview disappears and the button
        // buttons become usable again.
        model.draft.deleteAttachment()
        saveDraftContent()
        refreshComposerState()
    }
    //endregion

    //region UI Callbacks
    private fun onContextCloseClicked(v: View?)
    {
        Timber.d("Context Close Clicked")
        // Nothing is cleared unless the model's cancel handler returns true.
        if (model.signalOnCancelClick())
        {
            clearContext()
            // Saves after clearContext has emptied the text, so the stored draft is empty too.
            saveDraftContent()
            updateContextViews()
            refreshComposerState()
            clearFocus(true)
        }
    }

    private fun onCommitClicked(v: View?)
    {
        Timber.d("Post/Save Button Clicked")
        model.signalOnCommitClick()
    }

    /**
     * Ignores changes made by loadDraftContent, which would otherwise write the text being loaded
     * straight back into the draft and trigger animations.
     */
    private fun onInputTextChanged(text: Editable?)
    {
        if (!suppressTextWatcher)
        {
            saveDraftContent()
            refreshComposerState()
        }
    }

    private fun onAttachmentsToggleClicked(v: View?)
    {
        Timber.d("Attachments Tray Toggled")
        setAttachmentsExpanded(!attachmentsExpanded)
    }

    private fun onPhotoButtonClicked(v: View?)
    {
        Timber.d("Photo Attachment Button Clicked")
        attachImage()
    }

    private fun onFileButtonClicked(v: View?)
    {
        Timber.d("File Attachment Button Clicked")
        attachFile()
    }
    //endregion

    //region Mentions Callbacks
    private fun runMentionSearch()
    {
        // Trimmed keywords go to the adapter; when it predicts an empty result, no search runs and
        // the list is left as it is.
        val keywords = mentionsQuery.keywords.trim().toString()
        if (!mentionsAdapter.predictablyEmptyResult(keywords))
        {
            setMentionsVisible(true)
            mentionsAdapter.beginSearch(keywords)
        }
    }

    private fun onMentionSearchResults(members: List<MemberMention>)
    {
        // The suggestion list is hidden when a search returns no members.
        setMentionsVisible(!members.isEmpty())
    }

    private fun onMentionSelected(member: MemberMention)
    {
        find<CustomEditText>(R.id.input_edit).apply {
            insertMention(member)
            // The space after the mention ends the token, so the tokenizer stops producing a query
            // for it.
            appendSpace()
        }
        setMentionsVisible(false)
    }

    /**
     * Three cases: blank keywords cancel any pending search and hide the list; a token that starts
     * with the at-mention symbol, when the model supports mentions, is stored and searched 500 ms
     * later; any other token cancels and hides. Typing two characters 200 ms apart posts the
     * search twice, but the first post is removed, so only the search for the later token runs.
     */
    private fun onMentionQueryToken(queryToken: QueryToken): List<String>
    {
        if (queryToken.keywords.isBlank())
        {
            mentionsHandler.removeCallbacksAndMessages(null)
            setMentionsVisible(false)
        }
        else if (queryToken.tokenString.startsWith(getString(R.string.symbol_at_mention)) && model.supportAtMentions)
        {
            mentionsQuery = queryToken
            mentionsHandler.removeCallbacksAndMessages(null)
            mentionsHandler.postDelayed(mentionsRunner, 500)
        }
        else
        {
            mentionsHandler.removeCallbacksAndMessages(null)
            setMentionsVisible(false)
        }
        return ArrayList()
    }
    //endregion

    //region Public API
    fun clearFocus() { clearFocus(true) }

    fun focus() { focus(true) }

    fun focus(showKeyboard: Boolean)
    {
        find<CustomEditText>(R.id.input_edit).forceFocus(showKeyboard)
    }

    fun clearFocus(hideKeyboard: Boolean)
    {
        find<CustomEditText>(R.id.input_edit).forceClearFocus(hideKeyboard)
    }
    //endregion

    //region UI Helpers
    private fun clearContext()
    {
        find<RelativeLayout>(R.id.context_layout).visible(false)
        find<CustomEditText>(R.id.input_edit).text.clear()
        // Also collapses the tray, so the photo and file buttons are hidden again.
        setAttachmentsExpanded(false)
    }

    private fun saveDraftContent()
    {
        // The draft stores text with mention anchors, which setMentionText in loadDraftContent
        // turns back into mention spans.
        model.draft.updateContent(find<CustomEditText>(R.id.input_edit).getTextWithMentionAnchors())
        scheduleLinkResolve()
    }
    //endregion

    //region Attachment Helpers
    private fun attachImage()
    {
        // Checks run in a fixed order: a pending operation blocks first, then an existing file,
        // image or link, so a draft carries at most one attachment kind.
        if (model.draft.isPendingOperation) ToastUtil.showWarning(R.string.error_composer_image_unavailable)
        else if (model.draft.hasAnyFile) ToastUtil.showWarning(R.string.error_composer_file_conflict)
        else if (model.draft.hasAnyImage) ToastUtil.showWarning(R.string.error_composer_image_attached)
        else if (model.draft.hasAnyLink) ToastUtil.showWarning(R.string.error_composer_link_conflict)
        else
        {
            Timber.d("Signalling Image Attachment Callback...")
            model.signalOnAttachImageClick(::onImageSelected)
        }
    }

    private fun onImageSelected(file: FileInfo?)
    {
        // The non-null assertion throws if the picker callback passes null; an empty FileInfo is
        // ignored.
        if (!file!!.isEmpty)
        {
            uploadAttachment(file)
        }
    }

    private fun attachFile()
    {
        if (model.draft.isPendingOperation) ToastUtil.showWarning(R.string.error_composer_file_unavailable)
        else if (model.draft.hasAnyFile) ToastUtil.showWarning(R.string.error_composer_file_attached)
        else if (model.draft.hasAnyImage) ToastUtil.showWarning(R.string.error_composer_image_conflict)
        else if (model.draft.hasAnyLink) ToastUtil.showWarning(R.string.error_composer_link_conflict)
        else
        {
            Timber.d("Signalling File Attachment Callback...")
            model.signalOnAttachFileClick(::onFileSelected)
        }
    }

    private fun onFileSelected(file: FileInfo?)
    {
        if (!file!!.isEmpty)
        {
            uploadAttachment(file)
        }
    }

    private fun uploadAttachment(info: FileInfo?)
    {
        // The pending asset is set before the upload starts, so the draft's state reflects the
        // upload while it runs.
        model.draft.setPendingAsset(info)
        setUploading(true)
        model.draft.uploadAsset(subscriptionContext, ::onAssetUploaded, ::onAssetUploadFailed)
    }

    private fun onAssetUploaded()
    {
        Timber.d("Asset Uploaded!")
        setUploading(false)
        // A successful upload collapses the tray; the refresh then shows the preview.
        setAttachmentsExpanded(false)
        refreshComposerState()
    }

    private fun onAssetUploadFailed(error: CommandError?)
    {
        // The non-null assertion throws if the failure callback passes no error.
        Timber.e("Failed to upload Asset Attachment: " + error!!.message)
        DialogUtil.showError(error)
        setUploading(false)
    }
    //endregion

    //region Link Helpers
    private fun scheduleLinkResolve()
    {
        // Every save cancels a pending resolve; a new one is posted 1 s later only if the draft
        // has an unresolved link and no resolve is already running.
        linkResolveHandler.removeCallbacksAndMessages(null)
        if (model.draft.hasPendingLink && !model.draft.isResolvingLink)
        {
            linkResolveHandler.postDelayed({ resolveLinkDelayed() }, 1000)
        }
    }

    private fun resolveLinkDelayed()
    {
        // Link resolution shows the same spinner as uploads and greys the attachment buttons for
        // its whole duration.
        setUploading(true)
        model.draft.resolveLink(subscriptionContext, ::onLinkResolved)
    }

    private fun onLinkResolved()
    {
        setUploading(false)
        refreshComposerState()
    }
    //endregion

    //region View Updaters
    private fun updateContextViews()
    {
        find<RelativeLayout>(R.id.context_layout).visible(model.hasContextText)
        find<CustomTextView>(R.id.context_text).text = model.contextText
        find<CustomEditText>(R.id.input_edit).hint = model.hintText
        // The cursor is moved to the end after the context text and hint change.
        find<CustomEditText>(R.id.input_edit).setCursorToEnd()
        find<CustomTextView>(R.id.commit_button).text = model.commitButtonText
    }

    private fun loadDraftContent()
    {
        // Both branches set suppressTextWatcher around the programmatic change and clear it
        // afterwards.
        if (model.draft.hasContent())
        {
            suppressTextWatcher = true
            find<CustomEditText>(R.id.input_edit).apply {
                clear()
                setMentionText(model.draft.content)
                setCursorToEnd()
            }
            suppressTextWatcher = false
        }
        else
        {
            suppressTextWatcher = true
            find<CustomEditText>(R.id.input_edit).clear()
            suppressTextWatcher = false
        }
    }

    private fun setAttachmentsExpanded(expanded: Boolean)
    {
        attachmentsExpanded = expanded
        if (expanded)
        {
            // The attachments button turns from 0 to 45 degrees when opening and back when
            // closing; only buttons the model supports are shown.
            AnimationHelper.rotateImageView(find(R.id.attachments_button), 0.0f, 45.0f)
            find<IconView>(R.id.photo_button).visible(model.supportImageAttachments)
            find<IconView>(R.id.file_button).visible(model.supportFileAttachments)
        }
        else
        {
            AnimationHelper.rotateImageView(find(R.id.attachments_button), 45.0f, 0.0f)
            find<IconView>(R.id.photo_button).visible(false)
            find<IconView>(R.id.file_button).visible(false)
        }
    }

    private fun setUploading(uploading: Boolean)
    {
        assetUploading = uploading
        find<SpinnerView>(R.id.input_spinner).visible(uploading)
        // Each change of the uploading state refreshes the composer so the button tint follows
        // assetUploading.
        refreshComposerState()
    }

    private fun setMentionsVisible(visible: Boolean)
    {
        find<LinearLayout>(R.id.mentions_layout).visible(visible)
        suggestionsShowing = visible
    }

    private fun tintAttachmentButtons(enabled: Boolean)
    {
        // White means the buttons are usable, grey_3 that an attachment exists or an upload is
        // running.
        val color = if (enabled) MNColor.white else MNColor.grey_3
        ColorPainter.paintColor(find(R.id.photo_button), color)
        ColorPainter.paintColor(find(R.id.file_button), color)
    }

    private fun refreshComposerState()
    {
        // A dirty draft with no pending operation signals typing and slides the commit button in
        // once; later dirty refreshes only set commitAnimationQueued while commitAnimating stays
        // set.
        if(model.draft.isDirty && !model.draft.isPendingOperation)
        {
            model.signalOnTyping(true)
            if (!commitAnimating)
            {
                commitAnimating = true
                AnimationHelper.runAnimation(find(R.id.commit_button), { doNothing() }, R.anim.slide_in_right, 200)
            }
            else
            {
                commitAnimationQueued = true
            }
        }
        else
        {
            model.signalOnTyping(false)
            // Slides the button out only if it is still visible; its end callback hides it and
            // resets the flags.
            if (find<CustomTextView>(R.id.commit_button).isVisible())
            {
                AnimationHelper.runAnimation(find(R.id.commit_button),
                        { onCommitAnimationEnd() }, R.anim.slide_out_left, 200)
            }
        }

        // && binds before ||, so the preview shows for a new attachment, or for an existing one
        // not marked for deletion.
        if (model.draft.hasNewAttachment || model.draft.hasExistingAttachment && !model.draft.deleteExistingAttachment)
        {
            tintAttachmentButtons(false)
            mediaComponent.model
                    .setThemeContext(model.themeContext)
                    .populateFromDraft(model.draft)
                    .toggleGone(false)
                    .setSize(1)
                    .markDirty()
        }
        else
        {
            // While an upload with no attachment yet is running, the buttons stay grey and the
            // preview keeps its current visibility.
            if (assetUploading)
            {
                tintAttachmentButtons(false)
            }
            else
            {
                tintAttachmentButtons(true)
                mediaComponent.model
                        .toggleGone(true)
                        .markDirty()
            }
        }
        // Runs on every branch, so preview changes take effect on each refresh.
        mediaComponent.renderAndPopulate()
    }
    //endregion

    //region Animation Callbacks
    private fun onCommitAnimationEnd()
    {
        // Hides the button once the slide-out ends, then clears commitAnimating so the next dirty
        // refresh can slide it in again.
        find<CustomTextView>(R.id.commit_button).visible(false)
        commitAnimating = false
        if (commitAnimationQueued)
        {
            commitAnimationQueued = false
            refreshComposerState()
        }
    }

    /**
     * Completion callback for the slide-in, which needs no follow-up.
     */
    private fun doNothing()
    {}
    //endregion
}
