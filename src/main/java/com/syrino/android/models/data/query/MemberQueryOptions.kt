package com.syrino.android.models.data.query

/**
 * Options of a member list request.
 */
class MemberQueryOptions private constructor() {
    /** Leaves the signed-in user out of the list. */
    var excludeCurrentUser: Boolean = true

    companion object {
        @JvmStatic
        fun create() = MemberQueryOptions()
    }
}
