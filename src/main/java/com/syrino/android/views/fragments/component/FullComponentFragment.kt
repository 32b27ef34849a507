/*
 * onCreateView stacks three vertical LinearLayouts in the container: a header, a body that takes
 * the leftover height, and a footer. onViewCreated then calls the subclass's onSetupComponents.
 * Each add method puts the component in a ComponentGroup, inflates its view into the matching
 * layout and renders it at once. renderComponents later re-renders the three groups from
 * onViewCreated, onUpdateFragmentView and a main-thread Handler loop. Broadcast observers are
 * unregistered when the view is destroyed. Posted and delayed actions run only if the fragment is
 * still added with a view.
 */
package com.syrino.android.views.fragments.component

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syrino.android.R
import com.syrino.android.databinding.ComponentContainerBinding
import com.syrino.android.extensions.inflater
import com.syrino.android.extensions.visible
import com.syrino.android.models.FragmentModel
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.observers.BroadcastObserver
import com.syrino.android.presenters.utils.HackUtil
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.component.ComponentGroup
import com.syrino.android.views.navigation.FragmentNavigator
import java.io.Serializable

/**
 * A screen made of header, body and footer components stacked in the component_container layout.
 * onSetupComponents adds them once the view exists. Their models are marked dirty from anywhere
 * (answers, realtime events, timers) without telling the component, so while the screen is
 * resumed it renders whatever became dirty every RENDER_INTERVAL_MS.
 */
abstract class FullComponentFragment : Fragment(), SubscriptionHandler {
    /**
     * These are lateinit and set in onCreateView, so addComponent, removeBodyComponent, the
     * background setters and badge() throw if called before the view exists.
     */
    private lateinit var binding: ComponentContainerBinding
    private lateinit var header: LinearLayout
    private lateinit var body: LinearLayout
    private lateinit var footer: LinearLayout
    /**
     * One group per area; renderComponents renders them in header, body, footer order.
     */
    private val headerComponents = ComponentGroup()
    private val bodyComponents = ComponentGroup()
    private val footerComponents = ComponentGroup()
    private val broadcastObservers = mutableListOf<BroadcastObserver>()
    /**
     * Created by badge() on first use and then reused.
     */
    private var floatingBadge: TextView? = null
    /**
     * Gets the three values from onActivityResult. Only one handler is held, so a later
     * setActivityResultHandler replaces the earlier one.
     */
    private var activityResultHandler: ((Int?, Int?, Intent?) -> Unit)? = null
    /**
     * Set in onCreate from onCreateFragmentModel, so a subclass can supply its own model; reading
     * it before onCreate throws.
     */
    protected lateinit var fragmentModel: FragmentModel

    private val renderHandler = Handler(Looper.getMainLooper())
    /**
     * Renders once, then reposts itself every RENDER_INTERVAL_MS until onPause removes it. At 50
     * ms that is about 20 passes a second.
     */
    private val renderLoop = object : Runnable {
        override fun run() {
            renderComponents()
            renderHandler.postDelayed(this, RENDER_INTERVAL_MS)
        }
    }

    abstract fun onSetupComponents()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentModel = onCreateFragmentModel()
    }

    open fun onCreateFragmentModel(): FragmentModel = FragmentModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = ComponentContainerBinding.inflate(inflater, container, false)
        val context = binding.root.context
        header = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        body = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        footer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        with(binding.componentContainer) {
            addView(header, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // Height 0 with weight 1 makes the body take all the height that the wrap-content
            // header and footer leave.
            addView(body, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(footer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        binding.root.setBackgroundColor(MNColor.white)
        // A clickable root consumes touches, so taps on a screen shown as a popup do not reach the
        // views of the screen beneath it.
        binding.root.isClickable = true
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each component renders as setup adds it, and the following renderComponents picks up
        // anything marked dirty during setup before the loop starts in onResume.
        onSetupComponents()
        renderComponents()
    }

    override fun onResume() {
        super.onResume()
        // Uses post, not postDelayed, so the first loop pass runs right after resume.
        renderHandler.post(renderLoop)
    }

    override fun onPause() {
        // The loop is removed before super.onPause so no render stays queued while paused.
        // FragmentNavigator caps a covered screen at STARTED, which pauses it and so stops its
        // loop.
        renderHandler.removeCallbacks(renderLoop)
        super.onPause()
    }

    override fun onDestroyView() {
        // Every observer added through addBroadcastObserver is unregistered and dropped here, so
        // none outlives the view.
        broadcastObservers.forEach { it.unregister() }
        broadcastObservers.clear()
        super.onDestroyView()
    }

    /**
     * Subscriptions and posted actions count as live only while the fragment is attached and still
     * has a view.
     */
    override fun isSubscriptionActive(): Boolean = isAdded && view != null

    /**
     * Renders dirty components now rather than on the next loop pass; the default ignores intent.
     */
    open fun onUpdateFragmentView(intent: Intent?) = renderComponents()

    open fun onMainFragmentResume() {}

    open fun onFragmentResult(requestId: String, data: Serializable?) {}

    @Deprecated("Routes the results of startActivityForResult")
    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // super runs first; then the stored handler, if there is one, gets the raw request code,
        // result code and data.
        activityResultHandler?.invoke(requestCode, resultCode, data)
    }

    fun setActivityResultHandler(handler: (Int?, Int?, Intent?) -> Unit) {
        activityResultHandler = handler
    }

    /**
     * Throws IllegalStateException through FragmentNavigator when the current activity is not a
     * FragmentActivity.
     */
    fun show() = FragmentNavigator.show(this)



    fun addHeaderComponent(component: BaseComponent<*, *>) = addComponent(header, headerComponents, component)

    fun addBodyComponent(component: BaseComponent<*, *>) = addComponent(body, bodyComponents, component)

    fun addFooterComponent(component: BaseComponent<*, *>) = addComponent(footer, footerComponents, component)

    fun removeBodyComponent(component: BaseComponent<*, *>) {
        bodyComponents.removeComponent(component)
        body.removeView(component.rootView)
    }

    private fun addComponent(container: ViewGroup, group: ComponentGroup, component: BaseComponent<*, *>) {
        // The component joins its group, then its view is created and added, then it renders once
        // before the next loop pass.
        group.addComponent(component)
        container.addView(component.createView(container.inflater, container))
        component.renderAndPopulate()
    }

    private fun renderComponents() {
        // The loop or a caller can reach this once the view is gone, and without a view there is
        // nothing to render into.
        if (view == null) return
        headerComponents.renderAndPopulate()
        bodyComponents.renderAndPopulate()
        footerComponents.renderAndPopulate()
    }

    open fun getContainerTitleModel(): TitleModel? = null



    open fun canScrollUp(): Boolean = false

    open fun canScrollDown(): Boolean = false

    open fun canBodyScroll(): Boolean = false

    open fun enableScrollParentInterceptTouchEvent(enable: Boolean) {}

    /**
     * Measured body height, which is 0 until layout has run.
     */
    open fun getContentContainerHeight(): Int = body.height



    fun setBackgroundColor(color: Int) = binding.root.setBackgroundColor(color)

    /**
     * These four setters change only containerImage, while setBackgroundColor changes the root
     * view.
     */
    fun withContainerBackgroundColor(color: Int) = binding.containerImage.setImageDrawable(ColorDrawable(color))

    fun withContainerBackgroundImage(url: String) = binding.containerImage.setImageURI(Uri.parse(url))

    fun withContainerBackgroundTint(color: Int) = binding.containerImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)



    /**
     * Inflated against binding.container without attaching, then added explicitly and cached, so
     * every badge setter works on the same view. The first call to any of them creates it.
     */
    private fun badge(): TextView = floatingBadge ?: (layoutInflater.inflate(
        R.layout.view_floating_badge, binding.container, false) as TextView).also {
        binding.container.addView(it)
        floatingBadge = it
    }

    fun setFloatingBadgeTitle(title: String) {
        badge().text = title
    }

    fun setFloatingBadgeIcon(iconRes: Int) = badge().setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)

    fun setFloatingBadgeClickListener(listener: MNAction) = badge().setOnClickListener { listener.run() }

    fun setShouldShowFloatingBadge(show: Boolean) = badge().visible(show)



    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun <T> getArgumentSafe(key: String, default: T): T =
        (HackUtil.getFragmentArg(this, key) ?: arguments?.get(key)) as? T ?: default

    fun runWithDelay(action: MNAction, delayMs: Long) {
        // The check runs when the delay ends, so an action whose fragment lost its view meanwhile
        // is dropped. With no view now, nothing is posted.
        view?.postDelayed({ if (isSubscriptionActive()) action.run() }, delayMs)
    }

    fun post(action: MNAction) {
        view?.post { if (isSubscriptionActive()) action.run() }
    }

    fun addBroadcastObserver(observer: BroadcastObserver) {
        // Registers at once; the list lets onDestroyView unregister it later.
        observer.register()
        broadcastObservers += observer
    }

    /**
     * Screens tied to one space override this; by default the screen matches no space.
     */
    open fun isSpaceInContext(spaceId: Long): Boolean = false


    private companion object {
        const val RENDER_INTERVAL_MS = 50L
    }
}
