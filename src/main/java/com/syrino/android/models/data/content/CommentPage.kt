package com.syrino.android.models.data.content

/**
 * A page of the comments under one parent, oldest first, with how many siblings lie before and
 * after it. aroundId is the sibling a page asked "around" a comment was centred on.
 */
class CommentPage {
    var items: List<Comment> = emptyList()
    var olderCount: Int = 0
    var newerCount: Int = 0
    var aroundId: Long = 0L
}
