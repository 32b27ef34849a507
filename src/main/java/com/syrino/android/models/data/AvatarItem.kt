package com.syrino.android.models.data

/** One avatar picture of a settings row. */
class AvatarItem(val url: String = "")
