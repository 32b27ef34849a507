/*
 * Adds nothing to AsyncImageView and loads images the same way.
 */
package com.syrino.android.views.ui

import android.content.Context
import android.util.AttributeSet

open class AsyncRoundedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AsyncImageView(context, attrs)
