package com.syrino.android.models.data.query

/**
 * Options of a member list request.
 */
class MemberQueryOptions private constructor() {
    var excludeCurrentUser: Boolean = true

    companion object {
        @JvmStatic
        fun create() = MemberQueryOptions()
    }
}
