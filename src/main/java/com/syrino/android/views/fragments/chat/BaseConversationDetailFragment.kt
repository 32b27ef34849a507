/*
 * Displays one chat conversation as a title bar, an avatar header, a message list, a typing
 * indicator and a composer bar. onSetupComponents reads the Conversation argument, wires its
 * message and typing listeners, builds a ChatSequencer and a ComponentAdapter over it, configures
 * each component and ends in setupContent. A conversation still marked new shows a spinner until
 * tryFetchingIfNew reports back; otherwise the adapter is attached at once. New messages, resuming
 * and successful sends all rebuild the sequencer before notifying the adapter, and refreshHeaders
 * swaps between the large avatar header and the compact title. conversation, adapter and sequencer
 * are lateinit and assigned only in onSetupComponents, so any earlier call that touches them
 * throws UninitializedPropertyAccessException.
 */
package com.syrino.android.views.fragments.chat

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrino.android.R
import com.syrino.android.extensions.IntentUtil
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.isEqualAny
import com.syrino.android.models.component.chat.detail.ChatAttributionModel
import com.syrino.android.models.component.chat.detail.ChatComponentModel
import com.syrino.android.models.component.chat.detail.ChatMessageModel
import com.syrino.android.models.component.chat.detail.ChatSeparatorModel
import com.syrino.android.models.component.chat.detail.ChatTypingModel
import com.syrino.android.models.component.content.shared.ComposerBarModel
import com.syrino.android.models.component.generic.RecyclerModel
import com.syrino.android.models.component.headers.AvatarHeaderModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.component.subcomponent.title.IconGutterModel
import com.syrino.android.models.data.FileInfo
import com.syrino.android.models.data.Person
import com.syrino.android.models.data.chat.ChatSequencer
import com.syrino.android.models.data.chat.Conversation
import com.syrino.android.models.data.content.DraftChat
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.models.json.data.chat.TypingEventData
import com.syrino.android.models.utils.IdFactory
import com.syrino.android.models.utils.MNColor
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.callbacks.MNOptional
import com.syrino.android.presenters.network.CommandError
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.views.adapters.component.ComponentAdapter
import com.syrino.android.views.adapters.component.ComponentAdapterBinder
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.chat.detail.ChatAttributionComponent
import com.syrino.android.views.component.chat.detail.ChatSeparatorComponent
import com.syrino.android.views.component.chat.detail.ChatTypingComponent
import com.syrino.android.views.component.chat.detail.message.ChatFileComponent
import com.syrino.android.views.component.chat.detail.message.ChatLinkComponent
import com.syrino.android.views.component.chat.detail.message.ChatTextComponent
import com.syrino.android.views.component.chat.detail.message.ChatThumbnailComponent
import com.syrino.android.views.component.content.shared.ComposerBarComponent
import com.syrino.android.views.component.generic.PlaceholderComponent
import com.syrino.android.views.component.generic.RecyclerWithSwipeRefreshComponent
import com.syrino.android.views.component.headers.AvatarHeaderComponent
import com.syrino.android.views.component.headers.TitleComponent
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.navigation.FragmentNavigator
import com.syrino.android.views.navigation.PopupNavigation
import com.syrino.android.views.navigation.SingleInstanceNavigation
import com.syrino.android.views.utils.DialogUtil
import com.syrino.android.views.widgets.ChatDecoration
import timber.log.Timber

@PopupNavigation
@SingleInstanceNavigation
open class BaseConversationDetailFragment : FullComponentFragment()
{
	private val titleComponent = TitleComponent(TitleModel.createFor(this))
	private val avatarHeaderComponent = AvatarHeaderComponent(AvatarHeaderModel())
	private val spinnerPlaceholder = PlaceholderComponent.whiteSpinnerPlaceholder()
	private val recyclerComponent = RecyclerWithSwipeRefreshComponent(RecyclerModel())
	private val typingComponent = ChatTypingComponent(ChatTypingModel())
	private val composerBarComponent = ComposerBarComponent(ComposerBarModel())
	/**
	 * Stays true until the first post-fetch scroll. onPostFetchScroll uses it to choose the first
	 * jump and mark the conversation read once; every later fetch uses the visible-rows offset
	 * instead.
	 */
	private var initialScrollPending = true

	/**
	 * Assigned from the "conversation" argument in onSetupComponents; falls back to
	 * Conversation.empty() when the argument is absent.
	 */
	private lateinit var conversation: Conversation
	private lateinit var adapter: ComponentAdapter<ChatComponentModel>
	private lateinit var sequencer: ChatSequencer

	companion object
	{
		@JvmStatic
		fun create(conversation: Conversation): BaseConversationDetailFragment
		{
			// Stores the conversation under the key "conversation", which onSetupComponents reads
			// back with the same key, so both strings must change together.
			val fragment = BaseConversationDetailFragment()
			HackUtil.attachFragmentArg(fragment, "conversation", conversation)
			return fragment
		}

		@JvmStatic
		fun launchForMember(member: Person)
		{
			// Shows the fragment directly for a conversation started by
			// Conversation.beginWithMember, without the caller holding a reference.
			create(Conversation.beginWithMember(member)).show()
		}

		@JvmStatic
		fun launchForMember(member: PersonThinData)
		{
			// Converts the thin JSON person into a Person and delegates to the overload above.
			launchForMember(Person.create(member))
		}
	}

	/*****************************************************************************************
	 * region Component Lifecycle
	 */
	override fun onUpdateFragmentView(intent: Intent?)
	{
		super.onUpdateFragmentView(intent)

		// Rebinds every visible row from the sequencer's current contents; unlike onResume, it
		// does not rebuild the sequencer first.
		adapter.notifyDataSetChanged()
	}

	override fun canScrollUp(): Boolean
	{
		// A direction of -1 asks whether the list can still move toward older rows, and 1 whether
		// it can move toward newer rows.
		return recyclerComponent.recycler.canScrollVertically(-1)
	}

	override fun canScrollDown(): Boolean
	{
		return recyclerComponent.recycler.canScrollVertically(1)
	}

	override fun onResume()
	{
		super.onResume()

		// Marks the conversation read, then rebuilds the sequencer so messages that arrived while
		// paused are included. The rebuild must come before notifyDataSetChanged because the
		// adapter reads its rows from the sequencer.
		conversation.markRead(this)
		sequencer.rebuild()
		adapter.notifyDataSetChanged()
	}

	override fun onSetupComponents()
	{
		setBackgroundColor(MNColor.grey_1)

		conversation = getArgumentSafe("conversation", Conversation.empty())
		// Both listeners route conversation events into this fragment; onNewMessage receives the
		// same conversation object back.
		conversation.setNewMessageEventListener { onNewMessage(conversation) }
		conversation.setTypingEventListener { onTypingEvent(it) }

		// Clearing here runs before setDraft(DraftChat.current()) further down, so the composer
		// always opens on a cleared draft rather than text left from another conversation.
		DraftChat.clear()

		sequencer = ChatSequencer.create(conversation)

		// The first post-fetch handler scrolls after each page loads; the second shows the error
		// dialog that navigates back.
		adapter = ComponentAdapter.create(
			this,
			sequencer,
			requireContext())
		.apply {

			setPostFetchEventHandlers(
				{ onPostFetchScroll(this, it) },
				{ showCommandError(it) })

			// Each binder claims rows by model class and, for messages, by message.type: "text",
			// "image" or "video", "link" and "file". A ChatMessageModel with any other type is
			// claimed by none of the binders registered here.
			registerComponentBinder(object : ComponentAdapterBinder<ChatComponentModel>
			{
				override fun canBind(data: ChatComponentModel): Boolean
				{
					return data is ChatSeparatorModel
				}

				override fun createComponent(): BaseComponent<*, *>
				{
					return ChatSeparatorComponent(ChatSeparatorModel())
				}

				// Copies the row's data into the component's own model instead of replacing it,
				// then marks that model dirty so it redraws. The cast holds only because canBind
				// and createComponent in the same binder agree on the type.
				override fun populateComponent(component: BaseComponent<*, *>, data: ChatComponentModel)
				{
					(component as ChatSeparatorComponent).model.copy(data as ChatSeparatorModel)
					component.model.markDirty()
				}

				override fun toString(): String
				{
					return "Chat Separator Binder"
				}
			})

			registerComponentBinder(object : ComponentAdapterBinder<ChatComponentModel>
			{
				override fun canBind(data: ChatComponentModel): Boolean
				{
					return data is ChatAttributionModel
				}

				override fun createComponent(): BaseComponent<*, *>
				{
					return ChatAttributionComponent(ChatAttributionModel())
				}

				override fun populateComponent(component: BaseComponent<*, *>, data: ChatComponentModel)
				{
					(component as ChatAttributionComponent).model.copy(data as ChatAttributionModel)
					component.model.markDirty()
				}

				override fun toString(): String
				{
					return "Chat Attribution Binder"
				}
			})

			registerComponentBinder(object : ComponentAdapterBinder<ChatComponentModel>
			{
				override fun canBind(data: ChatComponentModel): Boolean
				{
					return data is ChatMessageModel && data.message.type == "text"
				}

				override fun createComponent(): BaseComponent<*, *>
				{
					return ChatTextComponent(ChatMessageModel())
				}

				override fun populateComponent(component: BaseComponent<*, *>, data: ChatComponentModel)
				{
					(component as ChatTextComponent).model.copy(data as ChatMessageModel)
					component.model.markDirty()
				}

				override fun toString(): String
				{
					return "Chat Text Binder"
				}
			})

			registerComponentBinder(object : ComponentAdapterBinder<ChatComponentModel>
			{
				override fun canBind(data: ChatComponentModel): Boolean
				{
					return data is ChatMessageModel &&
						(data.message.type.isEqualAny("image", "video"))
				}

				override fun createComponent(): BaseComponent<*, *>
				{
					return ChatThumbnailComponent(ChatMessageModel())
				}

				override fun populateComponent(component: BaseComponent<*, *>, data: ChatComponentModel)
				{
					(component as ChatThumbnailComponent).model.copy(data as ChatMessageModel)
					component.model.markDirty()
				}

				override fun toString(): String
				{
					return "Chat Thumbnail Binder"
				}
			})

			registerComponentBinder(object : ComponentAdapterBinder<ChatComponentModel>
			{
				override fun canBind(data: ChatComponentModel): Boolean
				{
					return data is ChatMessageModel && data.message.type == "link"
				}

				override fun createComponent(): BaseComponent<*, *>
				{
					return ChatLinkComponent(ChatMessageModel())
				}

				override fun populateComponent(component: BaseComponent<*, *>, data: ChatComponentModel)
				{
					(component as ChatLinkComponent).model.copy(data as ChatMessageModel)
					component.model.markDirty()
				}

				override fun toString(): String
				{
					return "Chat Link Binder"
				}
			})

			registerComponentBinder(object : ComponentAdapterBinder<ChatComponentModel>
			{
				override fun canBind(data: ChatComponentModel): Boolean
				{
					return data is ChatMessageModel && data.message.type == "file"
				}

				override fun createComponent(): BaseComponent<*, *>
				{
					return ChatFileComponent(ChatMessageModel())
				}

				override fun populateComponent(component: BaseComponent<*, *>, data: ChatComponentModel)
				{
					(component as ChatFileComponent).model.copy(data as ChatMessageModel)
					component.model.markDirty()
				}

				override fun toString(): String
				{
					return "Chat File Binder"
				}
			})
		}

		/**
		 * Title Component
		 */
		titleComponent.apply {
			model.apply {
				// An existing conversation gets the compact avatar title with a shadow. A new one
				// starts with a blank title and no shadow, and refreshHeaders later reveals the
				// large avatar header, which is created hidden.
				if (!conversation.isNew)
				{
					setAvatarTitle(conversation.avatarUrl, conversation.title)
					toggleShadow(true)
				}
				else
				{
					clearTitle()
					toggleShadow(false)
				}
				setColorStyle(1)
				setCornerStyle(0)

				if (conversation.isSingleUser)
				{
					// showMoreMenu force-unwraps pairedMember, so it relies on this icon being
					// offered only for single-user conversations.
					setPrimaryRightIcon(R.drawable.more_24) { showMoreMenu(it) }
				}
			}

			attachToFragment(this@BaseConversationDetailFragment)
		}

		/**
		 * Header Component
		 */
		avatarHeaderComponent.apply {
			model.apply {
				title = conversation.title
				avatarUrl = conversation.avatarUrl

				gone()
			}
			addHeaderComponent(this)
		}

		/**
		 * Recycler View
		 */
		recyclerComponent.apply {
			setLayoutManager(LinearLayoutManager(this@BaseConversationDetailFragment.context).apply {
				// Fills rows from the bottom, so a short history sits against the composer and the
				// newest message is at the bottom edge.
				stackFromEnd = true
			})
			// The decoration reads both the adapter and the sequencer, so it must be added after
			// both are created above.
			addItemDecoration(ChatDecoration(adapter, sequencer))

			model.apply {
				matchParentHeight = true
				recyclerComponent.withHorizontalMarginsRes(R.dimen.pixel_16dp)

				setEmptyStateText(when
				{
					conversation.isSingleUser ->
					{
						// For a single-user chat, the paired member's first name is used; when
						// pairedMember is null, the conversation title takes its place in the
						// greeting template.
						val memberName = conversation.pairedMember?.firstName ?: conversation.title
						getStringTemplate(R.string.say_hello_template, memberName)
					}
					else -> getStringTemplate(R.string.welcome_chat_template, conversation.title)
				})

				setSwipeToRefreshEnabled(false)
			}
			addBodyComponent(this)
		}

		/**
		 * Typing Component
		 */
		typingComponent.apply {
			model.apply {
				// Kept hidden until onTypingEvent reports at least one user typing.
				gone()
			}
			addFooterComponent(this)
		}

		/**
		 * Composer Bar
		 */
		composerBarComponent.apply {
			model.apply {
				setSupportAtMentions(false)
				setSupportFileAttachments(false)
				setDraft(DraftChat.current())
				setContrastStyle(0)
				setCommitButtonTextRes(R.string.send)
				setHintTextRes(R.string.message_hint_ellipsis)
				// Attachment, send and typing callbacks all return through this fragment with the
				// composer model, so the composer never talks to the conversation directly.
				setOnAttachImageClickListener { model, consumer -> onImageAttachClick(model, consumer) }
				setOnAttachFileClickListener { model, consumer -> onFileAttachClick(model, consumer) }
				setOnCommitClickListener { onCommitClick(it) }
				setOnTypingListener { model, typing -> onTypingChanged(model, typing) }
			}
			addFooterComponent(this)
		}

		setupContent()
	}

	private fun setupContent()
	{
		// For a new conversation, the recycler is hidden and no adapter is attached until
		// onConversationFetched runs. An existing conversation attaches the adapter immediately,
		// and that triggers the paging fetches handled by onPostFetchScroll.
		if (conversation.isNew)
		{
			recyclerComponent.model.gone()
			addBodyComponent(spinnerPlaceholder)
			conversation.tryFetchingIfNew(this) { onConversationFetched(it) }
		}
		else
		{
			recyclerComponent.setAdapter(adapter)
			refreshHeaders()
		}
	}

	private fun refreshHeaders()
	{
		// A new conversation shows the large avatar header and clears the title. Any other
		// conversation shows the avatar title with a shadow and hides the header. It is called
		// after fetches, new messages and sends, so a conversation that stops being new switches
		// layouts.
		when
		{
			conversation.isNew ->
			{
				avatarHeaderComponent.model.apply {
					title = conversation.title
					avatarUrl = conversation.avatarUrl

					toggleGone(false)
					markDirty()
				}
				titleComponent.model.apply {
					clearTitle()
					markDirty()
				}
			}
			else ->
			{
				titleComponent.model.apply {
					setAvatarTitle(conversation.avatarUrl, conversation.title)
					toggleShadow(true)
					markDirty()
				}
				avatarHeaderComponent.model.toggleGone(true)
			}
		}
	}

	private fun scrollToLatest()
	{
		// Targets the position equal to the sequencer's count, so the list animates toward its
		// end.
		recyclerComponent.recycler.smoothScrollToPosition(sequencer.count)
	}

	private fun sendMessage(onComplete: MNAction)
	{
		// Always sends DraftChat.current(). Success goes to onMessageSent and failure to
		// showSendError, and both carry onComplete so the composer can leave its busy state.
		conversation.sendMessage(
			this,
			DraftChat.current(),
			{ onMessageSent(onComplete) },
			{ showSendError(onComplete, it) })
	}

	private fun retryAction(action: MNAction)
	{
		MNCallback.safeInvoke(action)
	}
	/*
	 * endregion
	 *****************************************************************************************/

	/*****************************************************************************************
	 * region Callbacks
	 */
	private fun onNewMessage(conversation: Conversation)
	{
		// Rebuilds the sequencer before notifying so the new message has a row, and refreshes the
		// headers in case this message made the conversation non-new.
		sequencer.rebuild()
		adapter.notifyDataSetChanged()
		refreshHeaders()

		// Auto-scrolls only when the list is already at the bottom, so a user reading older
		// messages is not pulled away.
		if (!recyclerComponent.recycler.canScrollVertically(1))
		{
			scrollToLatest()
		}

		conversation.markRead(this@BaseConversationDetailFragment)
	}

	private fun onTypingEvent(eventData: TypingEventData)
	{
		// Shows the indicator only while anyUsersTyping is true after the event is applied.
		typingComponent.model.apply {
			processTypingEvent(eventData)
			toggleGone(!anyUsersTyping)
			markDirty()
		}

		// Hide the typing indicator after 30 seconds
		AppUtil.runAfterDelay(30000L)
		{
			typingComponent.model.apply {
				removeTypingUser(eventData.user)
				toggleGone(!anyUsersTyping)
				markDirty()
			}
		}
	}

	private fun onPostFetchScroll(fetchedAdapter: ComponentAdapter<ChatComponentModel>, position: Int)
	{
		// On the first page, jumps three rows past the reported position and marks the
		// conversation read once. Later pages offset by the visible child count minus two; for
		// example, position 20 with 8 children visible scrolls to 26. A null layout manager counts
		// as 0 children.
		if (initialScrollPending)
		{
			initialScrollPending = false

			recyclerComponent.recycler.apply {
				scrollToPosition(position + 3)
			}
			conversation.markRead(this)
		}
		else
		{
			recyclerComponent.recycler.apply {
				scrollToPosition(position + (layoutManager?.childCount ?: 0) - 2)
			}
		}

		fetchedAdapter.notifyDataSetChanged()
	}

	private fun showCommandError(it: CommandError)
	{
		// When the dialog invokes its callback, the fragment pops itself through the back-press
		// path.
		DialogUtil.showError(it) { navigateBack() }
	}

	private fun navigateBack()
	{
		FragmentNavigator.handleBackPressed()
	}

	private fun showMoreMenu(it: IconGutterModel)
	{
		// Relies on pairedMember being non-null; the menu icon that calls this is installed only
		// for single-user conversations.
		val person = Person.create(conversation.pairedMember!!)
		DialogUtil.showConversationMoreMenu(person, conversation.id) { onMoreMenuOption(it) }
	}

	private fun onMoreMenuOption(optionSelected: String)
	{
		// Only "ARCHIVE" is handled; any other option string is ignored.
		when (optionSelected)
		{
			"ARCHIVE" ->
			{
				conversation.archive(this) { onArchiveConversation() }
			}
		}
	}

	private fun onArchiveConversation()
	{
		Timber.d("Conversation ${conversation.id} Archived...")
		// After the server confirms the archive, the fragment leaves by the same route as a back
		// press.
		FragmentNavigator.handleBackPressed()
	}

	private fun onImageAttachClick(model: ComposerBarModel, consumer: MNConsumer<FileInfo>)
	{
		Timber.d("Image Attachment Button Clicked...")
		DialogUtil.showImageChooserDialog { deliverImage(consumer, it) }
	}

	private fun deliverImage(consumer: MNConsumer<FileInfo>, optionalFile: MNOptional<FileInfo?>)
	{
		// The consumer is called only for a non-null file that reports isImage; a cancelled or
		// non-image choice leaves the composer untouched.
		if(optionalFile.value != null && optionalFile.value!!.isImage)
		{
			MNCallback.safeInvoke(consumer, optionalFile.value!!)
		}
	}

	private fun onFileAttachClick(model: ComposerBarModel, consumer: MNConsumer<FileInfo>)
	{
		Timber.d("File Attachment Button Clicked...")
		val target = Intent(Intent.ACTION_GET_CONTENT).apply {
			addCategory(Intent.CATEGORY_OPENABLE)
			type = "*/*"
		}

		// A fresh request code is captured by the handler below, so handleFileResult can ignore
		// results that belong to other requests.
		val requestCode = IdFactory.generateActivityResultRequestCode()
		this.setActivityResultHandler { eventRequestCode, resultCode, data ->
			handleFileResult(requestCode, consumer, eventRequestCode, resultCode, data) }
		this.startActivityForResult(target, requestCode)
	}

	private fun handleFileResult(
		requestCode: Int,
		consumer: MNConsumer<FileInfo>,
		eventRequestCode: Int?,
		resultCode: Int?,
		data: Intent?)
	{
		Timber.d("Got Activity Result: $eventRequestCode, $resultCode, ${IntentUtil.toDebugString(data)}")
		// Delivers a file only when the intent, the codes and an OK result are all present and the
		// request code matches. A failed match, or FileInfo.fromUri returning null, leaves the
		// consumer uncalled.
		if (data != null && eventRequestCode != null && eventRequestCode == requestCode &&
			resultCode != null && resultCode == Activity.RESULT_OK)
		{
			// The selected document is referenced by the URI in the returned intent.
			val fileInfo = FileInfo.fromUri(data.data)
			if (fileInfo != null)
			{
				MNCallback.safeInvoke(consumer, fileInfo)
			}
		}
	}

	private fun onCommitClick(composerModel: ComposerBarModel)
	{
		Timber.d("Composer Commit Button Clicked...")
		// Busy is released in onCommitComplete after a successful send, or through the send-error
		// dialog's callback.
		composerModel.markBusy()
		sendMessage { onCommitComplete(composerModel) }
	}

	private fun onCommitComplete(composerModel: ComposerBarModel)
	{
		composerModel.markIdle()

		scrollAfterSend()
	}

	private fun onTypingChanged(model: ComposerBarModel, typing: Boolean)
	{
		conversation.signalTyping(typing)
	}

	private fun onConversationFetched(updated: Boolean)
	{
		// The adapter is attached whatever the fetch found. If the conversation is no longer new,
		// forceRefresh loads the messages and the spinner stays until that succeeds; otherwise the
		// empty list replaces the spinner at once.
		recyclerComponent.setAdapter(adapter)

		if (!conversation.isNew)
		{
			adapter.forceRefresh({ showBodyAfterFetch() }, { showFetchError(it) })
		}
		else
		{
			removeBodyComponent(spinnerPlaceholder)
			recyclerComponent.model.toggleGone(false)
			refreshHeaders()
		}
	}

	private fun showBodyAfterFetch()
	{
		removeBodyComponent(spinnerPlaceholder)
		recyclerComponent.model.toggleGone(false)
		refreshHeaders()
	}

	private fun showFetchError(error: CommandError)
	{
		// No callback is passed, so unlike showCommandError, the fragment stays open, and the
		// spinner is not removed here.
		DialogUtil.showError(error)
	}

	private fun scrollAfterSend()
	{
		scrollToLatest()
	}

	private fun onMessageSent(onComplete: MNAction)
	{
		// The rebuild and notify show the sent message, then the cleared draft is pushed into the
		// composer. The scroll is deferred with post, and onComplete (onCommitComplete) scrolls
		// once more immediately.
		sequencer.rebuild()
		adapter.notifyDataSetChanged()
		DraftChat.clear()
		composerBarComponent.model.apply {
			setDraft(DraftChat.current())
			markDirty()
		}
		refreshHeaders()
		post { scrollAfterSend() }
		MNCallback.safeInvoke(onComplete)
	}

	private fun showSendError(onComplete: MNAction, error: CommandError)
	{
		// When the dialog invokes its callback, retryAction runs onComplete, which marks the
		// composer idle and scrolls; the draft is not cleared on this path.
		DialogUtil.showError(error) { retryAction(onComplete) }
	}
	/*
	 * endregion
	 *****************************************************************************************/
}
