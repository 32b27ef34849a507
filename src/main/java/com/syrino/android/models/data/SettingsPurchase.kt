package com.syrino.android.models.data

/** A purchase as the settings list shows it; bundleId names it to the API. */
class SettingsPurchase(
    val avatars: ArrayList<AvatarItem> = arrayListOf(),
    val title: String = "",
    val bundleId: Long = 0L,
    val isPastDue: Boolean = false
)
