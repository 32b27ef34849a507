/*
 * Holds a member's name and avatar; create builds it only from a PersonThinData, and toPersonThin
 * turns it back into one.
 */
package com.syrino.android.models.data

import com.syrino.android.models.json.data.PersonThinData

/**
 * A member of the community.
 */
class Person private constructor(
    val id: Long,
    val firstName: String,
    val lastName: String,
    val avatarUrl: String
) {
    /**
     * Trimming means a missing first or last name leaves no stray space: ("Ada", "") gives "Ada".
     */
    val fullName: String
        get() = "$firstName $lastName".trim()

    fun toPersonThin() = PersonThinData(id, firstName, lastName, avatarUrl)

    companion object {
        @JvmStatic
        fun create(data: PersonThinData) = Person(data.id, data.firstName, data.lastName, data.avatarUrl)
    }
}
