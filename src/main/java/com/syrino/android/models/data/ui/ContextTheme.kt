package com.syrino.android.models.data.ui

import android.graphics.Color
import com.syrino.android.models.data.Community
import java.io.Serializable

/**
 * The colours a screen about a piece of content takes from its community.
 */
class ContextTheme(val buttonColor: Int) : Serializable {
    val isButtonColorLight: Boolean
        get() = Color.luminance(buttonColor) > 0.5f

    companion object {
        @JvmStatic
        fun current() = ContextTheme(Community.current().theme.linkColor)
    }
}
