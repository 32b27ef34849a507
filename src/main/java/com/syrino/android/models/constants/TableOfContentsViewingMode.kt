package com.syrino.android.models.constants

/**
 * How a table of contents is shown: whole (FULL) or its first entries with "see more"
 * (PARTIAL), to a member or, as a preview, to a non-member.
 */
object TableOfContentsViewingMode {
    const val FULL = 0
    const val PARTIAL = 1
    const val FULL_PREVIEW = 2
    const val PARTIAL_PREVIEW = 3

    @JvmStatic
    fun isFull(mode: Int) = mode == FULL || mode == FULL_PREVIEW

    @JvmStatic
    fun isPartial(mode: Int) = mode == PARTIAL

    @JvmStatic
    fun isPartialPreview(mode: Int) = mode == PARTIAL_PREVIEW

    @JvmStatic
    fun isAnyPartial(mode: Int) = mode == PARTIAL || mode == PARTIAL_PREVIEW

    @JvmStatic
    fun isAnyPreview(mode: Int) = mode == FULL_PREVIEW || mode == PARTIAL_PREVIEW
}
