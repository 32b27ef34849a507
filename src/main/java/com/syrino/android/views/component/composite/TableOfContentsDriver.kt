/*
 * Binds a course's table of contents from a CourseState into a TableOfContentsComposite. The
 * fluent setters store the viewing mode, last-row margin, progress visibility and background.
 * populateData then installs a per-row pre-render callback, sets the row count, binds the progress
 * button and the see-more control. Each row is either a coming-soon placeholder or a menu item
 * whose style, icons, badge, expand toggle and click navigation depend on the viewing mode and on
 * the item's completion, lock and preview state. A shared navigating flag blocks overlapping
 * expand and navigation actions.
 */
package com.syrino.android.views.component.composite

import com.syrino.android.R
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.getString
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.models.constants.TableOfContentsViewingMode
import com.syrino.android.models.data.CourseContent
import com.syrino.android.models.data.CourseState
import com.syrino.android.models.data.SpaceInfo
import com.syrino.android.models.json.data.CourseContentTinyData
import com.syrino.android.models.utils.StringUtil
import com.syrino.android.models.utils.UrlUtil
import com.syrino.android.models.view.BadgeModel
import com.syrino.android.presenters.ContentController
import com.syrino.android.presenters.link.DeepLinkManager
import com.syrino.android.presenters.utils.CourseHelper
import com.syrino.android.views.component.generic.MenuItemComponent
import com.syrino.android.views.component.generic.ProgressButtonComponent
import com.syrino.android.views.dialogs.LoadingDialog
import com.syrino.android.views.fragments.WebUiNavigator
import com.syrino.android.views.fragments.about.plans.FullTableOfContentsPopup
import com.syrino.android.views.utils.DialogHelper
import timber.log.Timber

class TableOfContentsDriver(
  private val courseState: CourseState,
  private val composite: TableOfContentsComposite
) {
  /**
   * These getters read through courseState on every access instead of caching values at
   * construction.
   */
  private val spaceInfo: SpaceInfo
    get() = courseState.spaceInfo
  private val courseId: Long
    get() = spaceInfo.spaceId
  private val courseContent: CourseContent
    get() = courseState.courseContent

  /**
   * Set while an expand toggle or a navigation is running, and cleared in its completion
   * callbacks. Any row click that arrives meanwhile is ignored.
   */
  private var navigating = false

  /**
   * An Int mode that is only read through the TableOfContentsViewingMode predicates below. It
   * starts as FULL.
   */
  private var viewingMode = TableOfContentsViewingMode.FULL
  private var lastItemRemoveMargin = false
  private var showCurrentProgress = true
  private var backgroundStyle = 0

  /**
   * Each setter returns this for chaining. The row count, see-more state and progress button are
   * computed inside populateData, so the setters need to run before it.
   */
  fun setViewingMode(mode: Int): TableOfContentsDriver {
    viewingMode = mode
    return this
  }

  fun setLastItemRemoveBottomMargin(removeMargin: Boolean): TableOfContentsDriver {
    lastItemRemoveMargin = removeMargin
    return this
  }

  fun setShowCurrentProgress(showCurrentProgress: Boolean): TableOfContentsDriver {
    this.showCurrentProgress = showCurrentProgress
    return this
  }

  fun setBackgroundStyle(backgroundStyle: Int): TableOfContentsDriver {
    this.backgroundStyle = backgroundStyle
    return this
  }

  /**
   * When rerender is false, the composite is configured but not redrawn, so the caller must render
   * it. The pre-render callback reads the fields again whenever rows are bound.
   */
  fun populateData(rerender: Boolean = false) {
    composite
        .setBackgroundStyle(backgroundStyle)
        .setOnItemPreRenderListener { component, position ->
          if (courseState.courseContentPosts.isEmpty() && !showCurrentProgress) {
            bindComingSoonItem(component)
            if (lastItemRemoveMargin) {
              component.withBottomMargin(0)
            }
          } else {
            // In full mode, position indexes only visible items, so collapsed children are
            // skipped. The filtered list is rebuilt for every row bound. Other modes index the raw
            // flat list.
            val data = if (isFullViewingMode()) {
              courseContent.flatItemsList
                  .filter { it.isVisible() }[position]
            } else {
              courseContent.flatItemsList[position]
            }
            bindMenuItem(data, component)
          }
        }

    // The row count must match the list indexed above. If it exceeds that list's size, the
    // indexing throws.
    composite
        .model
        .itemCount = courseContent.totalNumberOfItemsToDisplay(viewingMode, showCurrentProgress)

    bindProgressButton()

    // See more is offered only in partial modes, and only when the content says more items exist
    // than are shown.
    if (isAnyPartialMode()) {
      composite.setSeeMoreClickListener {
        FullTableOfContentsPopup.createForCourse(courseState).show()
      }
      composite.model.setShowSeeMore(courseContent.shouldDisplaySeeMoreInPartialView())
    } else {
      composite.model.setShowSeeMore(false)
    }

    if (rerender) {
      composite.renderAndPopulate()
    }
  }

  /**
   * Chooses one of three states. Without an overview id or a current post, it shows coming soon
   * and is not clickable. A completed course keeps style 1 and is also not clickable. Otherwise it
   * uses style 0 and navigates to the current post.
   */
  private fun bindProgressButton() {
    var imageUrl = courseState.currentPostImageUrl
    var title = courseState.currentPostContextTitle
    var subTitle = courseState.currentPostTitle
    val progress: Int = courseState.spaceInfo.overallCourseProgress
    val hasVideo: Boolean = courseState.currentPostVideoFlag

    // Progress button style: 0 in progress, 1 course completed, 2 coming soon
    var style = 1
    var isClickable = true

    if (!spaceInfo.hasOverviewId() || courseState.isCurrentPostEmpty()) {
      style = 2
      title = getString(R.string.coming_soon)
      subTitle = getStringTemplate(R.string.notify_as_soon_material_available_template)
      isClickable = false
    } else if (courseState.isCourseCompleted()) {
      title = getStringTemplate(
          R.string.you_completed_every_lesson_template,
          CourseHelper.getLessonSiloName(courseId, StringUtil.SiloPart.SINGULAR)
      )
      subTitle = getStringTemplate(R.string.notify_you_when_more_material_available_template)
      isClickable = false
    } else {
      style = 0
    }

    composite.model.setShowCurrentProgress(showCurrentProgress)
    composite.setProgressButtonStyle(style)
    // The listener is always installed but returns early when not clickable. It marks the button
    // busy until navigation reports back either way.
    composite.setProgressButtonClickListener { progressButtonComponent: ProgressButtonComponent ->
      if (!isClickable) return@setProgressButtonClickListener

      progressButtonComponent.model.markBusy()
      val link = courseState.currentPostLink

      // HTTP links open in the in-space web UI. Anything else goes through DeepLinkManager, which
      // reports a result object instead of throwing.
      if (UrlUtil.isHttpLink(link)) {
        WebUiNavigator
            .inSpace(spaceInfo)
            .custom(spaceInfo.groupManagementTitle, link)
            .show(
                { progressButtonComponent.model.markIdle() },
                { progressButtonComponent.model.markIdle() }
            )
      } else {
        DeepLinkManager.handleLink(link, true) {
          progressButtonComponent.model.markIdle()
          if (!it.isSuccess()) {
            Timber.d("Navigation Failure: %s", it.originalError.message)
            DialogHelper.showErrorDialog(it.originalError)
          }
        }
      }
    }

    with(composite.progressButtonModel) {
      setImageUrl(imageUrl)
      setTitle(title)
      setSubTitle(subTitle)
      setProgress(progress)
      setHasVideoIcon(hasVideo)

      // The arrow appears only when a click will navigate, matching the isClickable guard above.
      if (isClickable) {
        setRightIconArrow()
      } else {
        clearRightIcon()
      }
    }
  }

  /**
   * Fully rebinds a recycled row. Every branch below sets or clears its icon, badge and listener,
   * so no state is left over from a previous item.
   */
  private fun bindMenuItem(data: CourseContentTinyData, component: MenuItemComponent) {
    val contentId = data.id
    val showAsSection = data.isOverview() || data.isSection()

    // Overviews and sections use 101, or 111 when completed. Other items use 10, or 11 when
    // completed. The completed variants apply only in full mode, so a completed lesson in partial
    // mode gets 10.
    val style = when {
      showAsSection -> {
        if (courseState.isCompleted(contentId) && isFullViewingMode()) {
          111
        } else {
          101
        }
      }
      else -> {
        if (courseState.isCompleted(contentId) && isFullViewingMode()) {
          11
        } else {
          10
        }
      }
    }

    component.setStyle(style, false)
    component.setLeftIconStyle(3)

    with(component.model) {
      if (isFullViewingMode()) {
        // The indicator marks the current post only while it is unfinished.
        leftIndicatorVisible = (
            contentId == courseState.currentPostId &&
                !courseState.isCompleted(contentId)
            )

        // Branch order matters. Completion is checked before lock, so a completed and locked
        // lesson shows a check mark. Overviews skip the completion branch, so a locked overview
        // shows a lock.
        when {
          courseState.isCompleted(contentId) && !data.isOverview() -> {
            component.setLeftIconStyle(1)
            if (data.isSection()) {
              setLeftIconCompleteNonFilled()
            } else {
              setLeftIconCompleteFilled()
            }
          }
          courseState.isLocked(contentId) -> {
            if (data.isSection()) {
              component.setLeftIconStyle(2)
            }

            setLeftIconLock()
          }
          data.isOverview() -> clearLeftIcon()
          data.isSection() -> clearLeftIcon()
          data.isVideo() -> setLeftIconVideo()
          data.isLesson() -> setLeftIconLesson()
        }
      } else {
        // Outside full mode, completion and lock are ignored. A video item that is not a lesson
        // gets no icon.
        when {
          data.isLesson() -> {
            if (data.isVideo()) {
              setLeftIconVideo()
            } else {
              setLeftIconLesson()
            }
          }
          else -> clearLeftIcon()
        }
      }

      title = data.title

      // Expand arrows exist only in full mode, because other modes index the unfiltered list.
      if (hasExpandableChildren(data)) {
        if (data.isExpanded) {
          setRightIcon(R.drawable.arrow_tip_up_16)
          setRightIconFaded(true)
        } else {
          setRightIcon(R.drawable.arrow_tip_down_16)
          setRightIconFaded(false)
        }
      } else {
        clearRightIcon()
      }
    }

    if (hasExpandableChildren(data)) {
      component.model.setRightItemClickListener {
        if (!navigating) {
          navigating = true

          // The toggle runs synchronously, so the flag is cleared within this call. It still
          // blocks toggling while a row navigation is pending.
          val changeResult = courseContent.toggleExpansion(data)
          composite.notifyChanges(changeResult)

          navigating = false
        }
      }
    } else {
      component.model.setRightItemClickListener(null)
    }

    // The badge uses the space theme's button colours.
    if (isAnyPreviewMode() && courseState.isPreviewEnabled(contentId)) {
      component.model.setRightBadge(
          BadgeModel.createSimpleBadge(
              getString(R.string.preview),
              spaceInfo.theme.buttonColor,
              spaceInfo.theme.textOnButtonColor
          )
      )
    } else {
      component.model.clearRightBadge()
    }

    component.model.setOnClickHandler {
      if (navigating) return@setOnClickHandler
      when {
        // In partial mode, every row opens the course itself with the table-of-contents override,
        // no matter which item was tapped.
        isPartialMode() -> {
          navigating = true
          ContentController.selectSpaceInfo(spaceInfo)
              .withTableOfContentsOverride(true)
              .withSuccessHandler { navigating = false }
              .withErrorHandler {
                navigating = false
                DialogHelper.showErrorDialog(it)
              }
              .go()
        }
        // Preview-enabled items open their post. In partial preview with hidden content, the full
        // popup opens instead. Otherwise the user is asked to join.
        isAnyPreviewMode() -> {
          if (courseState.isPreviewEnabled(contentId)) {
            navigating = true
            ContentController
                .selectPostId(contentId)
                .withSpinner(true)
                .withSuccessHandler { navigating = false }
                .withErrorHandler {
                  navigating = false
                  DialogHelper.showErrorDialog(it)
                }
                .go()
          } else if (isPartialPreviewMode() && courseContent.shouldDisplaySeeMoreInPartialView()) {
            FullTableOfContentsPopup.createForCourse(courseState).show()
          } else {
            DialogHelper.showCourseJoinPopup(spaceInfo)
          }
        }
        else -> {
          // The dark loading dialog stays up until either callback closes it and releases the
          // flag.
          navigating = true
          LoadingDialog.showDark()

          CourseHelper.handleCourseworkNavigation(
              courseId,
              contentId,
              data.promptType,
              {
                navigating = false
                LoadingDialog.close()
              },
              {
                navigating = false
                LoadingDialog.close()
                DialogHelper.showErrorDialog(it)
              }
          )
        }
      }
    }

    // The fade-out hints that rows continue past the visible cut in partial modes.
    component.showBottomFadeOut(isAnyPartialMode() && courseContent
        .shouldDisplaySeeMoreForItem(contentId))
    // Only the last displayed row, and only when lastItemRemoveMargin is set, is forced to 0. Any
    // other row gets SECTION_SPACING if shouldHaveBottomMargin allows it, otherwise 0.
    component.withBottomMargin(
        if (!courseContent.isLastDisplayedItem(viewingMode, contentId, showCurrentProgress) ||
            !lastItemRemoveMargin
        ) {
          if (courseContent.shouldHaveBottomMargin(contentId)) {
            SECTION_SPACING
          } else {
            0
          }
        } else {
          0
        }
    )
  }

  /**
   * Forcing the count to 1 makes the list show just this single placeholder row.
   */
  private fun bindComingSoonItem(component: MenuItemComponent) {
    composite.model.itemCount = 1
    component.setStyle(10)
    component.withBottomMargin(getDp(R.dimen.pixel_10dp))
    component.showBottomFadeOut(false)
    with(component.model) {
      setTitle(R.string.coming_soon)
    }
  }

  private fun isFullViewingMode(): Boolean {
    return TableOfContentsViewingMode.isFull(viewingMode)
  }

  private fun isAnyPreviewMode(): Boolean {
    return TableOfContentsViewingMode.isAnyPreview(viewingMode)
  }

  private fun isPartialPreviewMode(): Boolean {
    return TableOfContentsViewingMode.isPartialPreview(viewingMode)
  }

  private fun isPartialMode(): Boolean {
    return TableOfContentsViewingMode.isPartial(viewingMode)
  }

  private fun isAnyPartialMode(): Boolean {
    return TableOfContentsViewingMode.isAnyPartial(viewingMode)
  }

  /**
   * Child rows count as expandable only in full mode.
   */
  private fun hasExpandableChildren(data: CourseContentTinyData): Boolean {
    return data.hasChildren() && isFullViewingMode()
  }

  /**
   * Lazy, so the dimension is converted on first use and then reused.
   */
  companion object {
    @JvmStatic
    val SECTION_SPACING by lazy { getDp(R.dimen.pixel_24dp) }
  }
}
