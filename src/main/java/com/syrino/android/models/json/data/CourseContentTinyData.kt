package com.syrino.android.models.json.data

/**
 * One entry of a course's table of contents as the API lists it: the overview, a section or a
 * lesson (type), in reading order. A lesson names its section (0 for none); a section counts its
 * lessons. isExpanded and the visibility are the reader's state, kept by CourseContent.
 */
class CourseContentTinyData(
    val id: Long = 0L,
    val title: String = "",
    val type: String = "",
    val sectionId: Long = 0L,
    val promptType: String = "",
    val video: Boolean = false,
    val childCount: Int = 0
) {
    var isExpanded: Boolean = false

    @Transient
    internal var visible: Boolean = true

    fun isVisible() = visible
    fun hasChildren() = childCount > 0
    fun isOverview() = type == "overview"
    fun isSection() = type == "section"
    fun isLesson() = type == "lesson"
    fun isVideo() = video
}
