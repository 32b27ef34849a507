/*
 * Draws a title bar from a TitleModel and routes taps on its two side icons back to the model's
 * gutter handlers. onRenderLayout builds the background, corner rounding, elevation and text
 * colour from the model's style fields. onPopulateView fills in the title text, avatar visibility
 * and gutter icons. The click listeners are wired once and read primaryLeft and primaryRight at
 * tap time.
 */
package com.syrino.android.views.component.headers

import android.graphics.drawable.GradientDrawable
import android.view.View
import com.syrino.android.R
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.headers.TitleModel
import com.syrino.android.models.component.subcomponent.title.IconGutterModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.fragments.component.FullComponentFragment
import com.syrino.android.views.ui.AsyncImageView
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.ui.IconView

/**
 * A screen's title bar, drawn from its TitleModel.
 */
class TitleComponent(model: TitleModel) : BaseComponent<TitleComponent, TitleModel>(model) {
    private lateinit var leftIcon: IconView
    private lateinit var rightIcon: IconView
    private lateinit var avatar: AsyncImageView
    private lateinit var title: CustomTextView

    override fun getLayoutResource() = R.layout.component_title

    override fun onInitializeLayout(view: View) {
        leftIcon = find(R.id.title_left_icon)
        rightIcon = find(R.id.title_right_icon)
        avatar = find(R.id.title_avatar)
        title = find(R.id.title_text)
        leftIcon.setOnClickListener { onGutterClick(model.primaryLeft) }
        rightIcon.setOnClickListener { onGutterClick(model.primaryRight) }
    }

    override fun onRenderLayout() {
        // A colorStyle of 1 gives a grey_1 background with white text; any other value gives white
        // with grey_1 text.
        val dark = model.colorStyle == 1
        val density = rootView.resources.displayMetrics.density
        // A cornerStyle of 1 rounds by 16dp converted to pixels, for example 48 px at density 3;
        // otherwise there is no rounding.
        val radius = if (model.cornerStyle == 1) 16 * density else 0f
        rootView.background = GradientDrawable().apply {
            setColor(if (dark) MNColor.grey_1 else MNColor.white)
            // cornerRadii takes x,y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners, so only the two top corners are rounded.
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        }
        // With a shadow, elevation is 4dp in pixels, for example 12 px at density 3; otherwise it
        // is zero.
        rootView.elevation = if (model.hasShadow()) 4 * density else 0f
        title.setTextColor(if (dark) MNColor.white else MNColor.grey_1)
    }

    override fun onPopulateView() {
        // titleText takes priority over titleRes; with no text and a titleRes of 0, the title is
        // empty.
        title.text = model.titleText ?: if (model.titleRes != 0) rootView.context.getString(model.titleRes) else ""
        avatar.visible(!model.avatarUrl.isNullOrEmpty())
        showGutter(leftIcon, model.primaryLeft)
        showGutter(rightIcon, model.primaryRight)
    }

    fun attachToFragment(fragment: FullComponentFragment) = fragment.addHeaderComponent(this)

    private fun showGutter(icon: IconView, gutter: IconGutterModel?) {
        // A null gutter, or one marked isGone, hides the icon; a gone gutter still has its image
        // set.
        icon.visible(gutter != null && !gutter.isGone)
        if (gutter != null) icon.setImageResource(gutter.iconRes)
    }

    private fun onGutterClick(gutter: IconGutterModel?) {
        // The gutter itself is passed to its handler, and a tap on a side with no gutter does
        // nothing.
        if (gutter != null) MNCallback.safeInvoke(gutter.onClickHandler, gutter)
    }
}
