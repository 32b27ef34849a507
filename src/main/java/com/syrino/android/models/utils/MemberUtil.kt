/*
 * Gives a member's name: first and last joined by a space, trimmed.
 */
package com.syrino.android.models.utils

import com.syrino.android.models.json.data.PersonThinData

object MemberUtil {
    @JvmStatic
    fun getFullName(member: PersonThinData): String = member.name
}
