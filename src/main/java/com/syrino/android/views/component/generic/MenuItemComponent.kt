/*
 * Draws one menu row from a MenuItemModel plus three local settings: a numeric style, a left-icon
 * tint choice and a bottom fade flag. onInitializeLayout binds the child views once and wires the
 * right icon's click. onRenderLayout turns the local settings into the text appearance, icon tint
 * and fade visibility, while onPopulateView copies the model's title, icons, indicator and badge
 * into the views. Each setter marks the model dirty, and only setStyle can also render at once.
 */
package com.syrino.android.views.component.generic

import android.view.View
import android.widget.ImageView
import com.syrino.android.R
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.generic.MenuItemModel
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.BadgeView
import com.syrino.android.views.ui.CustomTextView

/**
 * A row of a menu: indicator, left icon, title, right badge and right icon (with its own click),
 * and a fade-out over its bottom. A tap on the row goes to the model's click handler.
 */
class MenuItemComponent @JvmOverloads constructor(model: MenuItemModel = MenuItemModel()) :
    BaseComponent<MenuItemComponent, MenuItemModel>(model) {

    /**
     * Read as two parts: 100 or more picks the variant without the _Regular suffix, and a
     * remainder of 11 modulo 100 picks the Grey5 "completed" look. For example, 111 gives
     * TextStyle3_Grey5, 11 gives TextStyle3_Grey5_Regular, and the default 10 gives
     * TextStyle3_Grey1_Regular.
     */
    private var style = 10
    /**
     * A value of 1 tints the left icon course_complete and 2 tints it grey_5; any other value,
     * including the default 3, gives grey_3.
     */
    private var leftIconStyle = 3
    private var bottomFadeOut = false

    private lateinit var indicator: View
    private lateinit var leftIcon: ImageView
    private lateinit var title: CustomTextView
    private lateinit var rightBadge: BadgeView
    private lateinit var rightIcon: ImageView
    private lateinit var fadeOut: View

    override fun getLayoutResource(): Int = R.layout.component_menu_item

    override fun onInitializeLayout(view: View) {
        indicator = find(R.id.menu_indicator)
        leftIcon = find(R.id.menu_left_icon)
        title = find(R.id.menu_title)
        rightBadge = find(R.id.menu_right_badge)
        rightIcon = find(R.id.menu_right_icon)
        fadeOut = find(R.id.menu_fade_out)
        // Wired once, but the lambda reads model.rightItemClickListener at tap time, so a handler
        // changed later is still the one invoked.
        rightIcon.setOnClickListener { MNCallback.safeInvoke(model.rightItemClickListener) }
    }

    /**
     * With render false, the new style only marks the model dirty and waits for a later render;
     * the other two setters never render on their own.
     */
    @JvmOverloads
    fun setStyle(style: Int, render: Boolean = true) {
        this.style = style
        model.markDirty()
        if (render) renderAndPopulate()
    }

    fun setLeftIconStyle(style: Int) {
        leftIconStyle = style
        model.markDirty()
    }

    fun showBottomFadeOut(show: Boolean) {
        bottomFadeOut = show
        model.markDirty()
    }

    override fun onRenderLayout() {
        val section = style >= 100
        val completed = style % 100 == 11
        title.setTextAppearance(when {
            completed -> if (section) R.style.TextStyle3_Grey5 else R.style.TextStyle3_Grey5_Regular
            else -> if (section) R.style.TextStyle3_Grey1 else R.style.TextStyle3_Grey1_Regular
        })
        leftIcon.setColorFilter(rootView.context.getColor(when (leftIconStyle) {
            1 -> R.color.course_complete
            2 -> R.color.grey_5
            else -> R.color.grey_3
        }))
        fadeOut.visible(bottomFadeOut)
    }

    override fun onPopulateView() {
        title.text = model.title
        // INVISIBLE rather than GONE keeps the indicator's space, so the row's layout does not
        // shift when it toggles.
        indicator.visibility = if (model.leftIndicatorVisible) View.VISIBLE else View.INVISIBLE
        // A resource id of 0 means no icon: the view is hidden and setImageResource is skipped, so
        // the previous image stays set but unseen.
        leftIcon.visible(model.leftIcon != 0)
        if (model.leftIcon != 0) leftIcon.setImageResource(model.leftIcon)
        rightIcon.visible(model.rightIcon != 0)
        if (model.rightIcon != 0) rightIcon.setImageResource(model.rightIcon)
        rightIcon.alpha = if (model.isRightIconFaded) 0.5f else 1f
        rightBadge.badgeModel = model.rightBadge
        rightBadge.visible(model.rightBadge != null)
    }
}
