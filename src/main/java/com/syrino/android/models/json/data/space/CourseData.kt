package com.syrino.android.models.json.data.space

/**
 * A course as the API describes it: its space, its overview post (0 for none), whether the
 * signed-in user is a member, the entries a non-member may preview, and its button colours.
 */
class CourseData(
    val id: Long = 0L,
    val spaceId: Long = 0L,
    val title: String = "",
    val avatarUrl: String = "",
    val overviewId: Long = 0L,
    val isMember: Boolean = false,
    val previewIds: List<Long> = emptyList(),
    val buttonColor: String = "#2F6FDE",
    val textOnButtonColor: String = "#FFFFFF"
)
