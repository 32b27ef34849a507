/*
 * Keeps the members shown in the presence bar. syncFromMembersList keeps only the PersonThinData
 * items of a mixed list, in their order, replaces members with them and calls markDirty.
 */
package com.syrino.android.models.component.content.shared

import com.syrino.android.models.component.ComponentModel
import com.syrino.android.models.json.data.PersonThinData

/**
 * The presence bar: the space members it shows.
 */
class PresenceBarModel : ComponentModel<PresenceBarModel>() {
    var members: List<PersonThinData> = emptyList()
        private set

    fun syncFromMembersList(items: List<Any>) {
        members = items.filterIsInstance<PersonThinData>()
        markDirty()
    }
}
