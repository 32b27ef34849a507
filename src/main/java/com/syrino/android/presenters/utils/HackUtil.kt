/*
 * forEach walks a snapshot list, so the action may change the source. Fragment args sit in a
 * WeakHashMap keyed by fragment and vanish once it is collected.
 */
package com.syrino.android.presenters.utils

import androidx.fragment.app.Fragment
import com.syrino.android.presenters.callbacks.MNConsumer
import java.util.WeakHashMap

object HackUtil {
    private val fragmentArgs = WeakHashMap<Fragment, MutableMap<String, Any>>()

    @JvmStatic
    fun <T> forEach(items: Iterable<T>, action: MNConsumer<T>) = items.toList().forEach { action.accept(it) }

    @JvmStatic
    fun attachFragmentArg(fragment: Fragment, key: String, value: Any) {
        fragmentArgs.getOrPut(fragment) { HashMap() }[key] = value
    }

    @JvmStatic
    fun getFragmentArg(fragment: Fragment, key: String): Any? = fragmentArgs[fragment]?.get(key)
}
