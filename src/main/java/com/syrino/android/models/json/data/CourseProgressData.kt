package com.syrino.android.models.json.data

/**
 * The signed-in member's progress in a course: the completed entries (a section once all its
 * lessons are), the locked ones, the post to continue with and the share of lessons done.
 */
class CourseProgressData(
    val completedIds: List<Long> = emptyList(),
    val lockedIds: List<Long> = emptyList(),
    val currentPostId: Long = 0L,
    val currentPostLink: String = "",
    val currentPostImageUrl: String = "",
    val overallProgress: Int = 0
)
