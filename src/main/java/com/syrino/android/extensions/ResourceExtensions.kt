/*
 * These are top-level helpers that read strings, dimensions and drawables through AppUtil's shared
 * context, so a caller needs no Context of its own. getStringTemplate fills the string's
 * placeholders with the given arguments.
 */
package com.syrino.android.extensions

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.syrino.android.presenters.utils.AppUtil

fun getString(resId: Int): String = AppUtil.context.getString(resId)

fun getStringTemplate(resId: Int, vararg args: Any?): String = AppUtil.context.getString(resId, *args)

/**
 * A dimension resource in whole pixels.
 */
fun getDp(resId: Int): Int = AppUtil.context.resources.getDimensionPixelSize(resId)

fun getDrawable(resId: Int): Drawable? = ContextCompat.getDrawable(AppUtil.context, resId)
