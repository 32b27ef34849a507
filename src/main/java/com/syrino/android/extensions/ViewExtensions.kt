package com.syrino.android.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.graphics.drawable.Drawable

val View.inflater: LayoutInflater
    get() = LayoutInflater.from(context)

/**
 * Sets the margins given in pixels; a null margin stays as it is.
 */
fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    left?.let { params.leftMargin = it }
    top?.let { params.topMargin = it }
    right?.let { params.rightMargin = it }
    bottom?.let { params.bottomMargin = it }
    layoutParams = params
}

fun ViewGroup.getInflater(): LayoutInflater = inflater

fun ViewGroup.inflate(layoutRes: Int): View = inflater.inflate(layoutRes, this, false)

fun View.visible(show: Boolean = true) {
    visibility = if (show) View.VISIBLE else View.GONE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/**
 * Shows the view and runs the action when show is true; hides it otherwise.
 */
fun View.toggleVisibilityWithAction(show: Boolean, action: () -> Unit) {
    visible(show)
    if (show) action()
}

fun Drawable?.paintColor(color: Int) {
    this?.mutate()?.setTint(color)
}
