package com.syrino.android.models.json.data

import java.io.Serializable

/**
 * A member as the API lists it inside other records.
 */
class PersonThinData(
    var id: Long = 0L,
    var firstName: String = "",
    var lastName: String = "",
    var avatarUrl: String = ""
) : Serializable {
    val name: String
        get() = "$firstName $lastName".trim()
}
