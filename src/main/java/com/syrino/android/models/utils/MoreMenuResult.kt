package com.syrino.android.models.utils

/**
 * The action chosen in a post's more menu: 1 refresh, 6 write a new post, 7 delete, 8 hide.
 */
class MoreMenuResult(val menuAction: Int)
