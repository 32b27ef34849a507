/*
 * A full-screen DialogFragment that places one given fragment in its container and closes from the
 * top bar's icon. show stores the fragment, and onCreateView commits it into the container through
 * the child fragment manager. onStart stretches the window and publishes the dialog as the shared
 * instance, and onDestroyView clears it. getInstance lets other code reach the open dialog, for
 * example to call setTopBarOverContainer.
 */
package com.syrino.android.views.dialogs.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.syrino.android.R
import com.syrino.android.extensions.setMargins
import com.syrino.android.presenters.utils.AppUtil

/**
 * A full-screen dialog hosting one fragment below a top bar whose icon closes it.
 */
class FullScreenContainerDialog : DialogFragment() {
    private var hosted: Fragment? = null
    private lateinit var container: View
    private lateinit var topBar: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.dialog_full_screen_container, parent, false)
        container = ViewCompat.requireViewById(root, R.id.full_screen_container)
        topBar = ViewCompat.requireViewById(root, R.id.full_screen_top_bar)
        ViewCompat.requireViewById<View>(root, R.id.full_screen_close).setOnClickListener { dismiss() }
        // The hosted fragment is added only when the view is created; with none set, the container
        // stays empty.
        hosted?.let { childFragmentManager.beginTransaction().replace(R.id.full_screen_container, it).commit() }
        return root
    }

    override fun onStart() {
        super.onStart()
        // Sizes the dialog window to match its parent in both directions each time the dialog
        // starts.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        instance = this
    }

    override fun onDestroyView() {
        // Clears the shared reference only if it still points to this dialog, so an older dialog
        // being destroyed does not clear a newer one.
        if (instance === this) instance = null
        super.onDestroyView()
    }

    fun setTopBarOverContainer(over: Boolean) {
        // With over false, the container's top margin equals the top bar's layout height, placing
        // content below it; with over true, the margin is 0 and the bar sits on the content.
        container.setMargins(top = if (over) 0 else topBar.layoutParams.height)
    }

    companion object {
        private var instance: FullScreenContainerDialog? = null

        @JvmStatic
        fun getInstance(): FullScreenContainerDialog? = instance

        @JvmStatic
        fun show(fragment: Fragment) {
            val activity = AppUtil.activity as FragmentActivity
            FullScreenContainerDialog().apply { hosted = fragment }
                .show(activity.supportFragmentManager, FullScreenContainerDialog::class.java.name)
        }
    }
}
