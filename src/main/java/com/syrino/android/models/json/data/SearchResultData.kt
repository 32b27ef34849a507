package com.syrino.android.models.json.data

import com.syrino.android.models.data.SpaceInfo

/** A space found by a search or listing. */
class SearchResultData(val id: Long = 0L, val title: String = "", val avatarUrl: String = "") {
    fun toSpaceInfo() = SpaceInfo(spaceId = id, spaceTitle = title, avatarUrl = avatarUrl)
}
