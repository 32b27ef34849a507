/*
 * Builds a course's table of contents from a flat list, expands the section whose id is given, and
 * keeps each item's visible flag in step with which sections are expanded. toggleExpansion flips
 * one section and reports where its rows appear or vanish. The remaining methods answer layout
 * questions for the full or partial view.
 */
package com.syrino.android.models.data

import com.syrino.android.models.constants.TableOfContentsViewingMode
import com.syrino.android.models.json.data.CourseContentTinyData

/**
 * A course's table of contents in reading order, with its sections' expansion: a lesson is visible
 * while its section is expanded. The full view lists the visible entries, the partial view the
 * first PARTIAL_COUNT entries of the whole list.
 */
class CourseContent(val flatItemsList: List<CourseContentTinyData>, expandedSectionId: Long = 0L) {

    class Change(val position: Int, val count: Int, val expanded: Boolean)

    init {
        flatItemsList.filter { it.id == expandedSectionId && it.isSection() }.forEach { it.isExpanded = true }
        updateVisibility()
    }

    private fun visibleItems() = flatItemsList.filter { it.isVisible() }

    private fun updateVisibility() {
        // An item is visible when it has no section (sectionId 0) or its section is expanded. With
        // {7} expanded, a lesson in section 7 shows and one in section 9 hides.
        val expanded = flatItemsList.filter { it.isSection() && it.isExpanded }.map { it.id }.toSet()
        flatItemsList.forEach { it.visible = it.sectionId == 0L || it.sectionId in expanded }
    }

    fun toggleExpansion(section: CourseContentTinyData): Change {
        section.isExpanded = !section.isExpanded
        updateVisibility()
        // position is the section's index among the now-visible items, and count is its
        // childCount, which is how many rows to insert or remove after it.
        return Change(visibleItems().indexOf(section), section.childCount, section.isExpanded)
    }

    fun totalNumberOfItemsToDisplay(mode: Int, showCurrentProgress: Boolean): Int = when {
        // When every item is a section and progress is hidden, only one row is shown. Because
        // all() is also true for an empty list, an empty list gives 1 here too.
        !showCurrentProgress && flatItemsList.all { it.isSection() } -> 1
        TableOfContentsViewingMode.isFull(mode) -> visibleItems().size
        else -> minOf(PARTIAL_COUNT, flatItemsList.size)
    }

    fun shouldDisplaySeeMoreInPartialView() = flatItemsList.size > PARTIAL_COUNT

    fun shouldDisplaySeeMoreForItem(contentId: Long) =
        shouldDisplaySeeMoreInPartialView() && flatItemsList.indexOfFirst { it.id == contentId } == PARTIAL_COUNT - 1

    fun isLastDisplayedItem(mode: Int, contentId: Long, showCurrentProgress: Boolean): Boolean {
        val rows = if (TableOfContentsViewingMode.isFull(mode)) visibleItems() else flatItemsList
        return rows.getOrNull(totalNumberOfItemsToDisplay(mode, showCurrentProgress) - 1)?.id == contentId
    }

    fun shouldHaveBottomMargin(contentId: Long): Boolean {
        val rows = visibleItems()
        return rows.getOrNull(rows.indexOfFirst { it.id == contentId } + 1)?.isSection() == true
    }

    companion object {
        private const val PARTIAL_COUNT = 4
    }
}
