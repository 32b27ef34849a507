package com.syrino.android.models.data

/** A space: the members the settings product list reads. */
class SpaceInfo(val spaceId: Long = 0L, val spaceTitle: String = "", val avatarUrl: String = "")
