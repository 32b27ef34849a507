/*
 * Draws a course's table of contents: a progress button, a list of MenuItemComponent rows and a
 * see-more view. Each dirty render grows or shrinks the rows to model.itemCount, reusing the ones
 * made before. It then marks every row dirty and hands it with its position to the pre-render
 * listener, which fills it, and the composite's group renders the rows afterwards. notifyChanges
 * moves the count as a section opens or closes and renders at once.
 */
package com.syrino.android.views.component.composite

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.syrino.android.R
import com.syrino.android.extensions.inflater
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.composite.TableOfContentsModel
import com.syrino.android.models.component.generic.ProgressButtonModel
import com.syrino.android.models.data.CourseContent
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.views.component.BaseCompositeComponent
import com.syrino.android.views.component.generic.MenuItemComponent
import com.syrino.android.views.component.generic.ProgressButtonComponent

/**
 * A course's table of contents: the progress button, model.itemCount rows and a "see more" row.
 * Rows are MenuItemComponents reused from render to render; the pre-render listener binds each one
 * to its position before it is drawn. TableOfContentsDriver fills it.
 */
class TableOfContentsComposite @JvmOverloads constructor(model: TableOfContentsModel = TableOfContentsModel()) :
    BaseCompositeComponent<TableOfContentsComposite, TableOfContentsModel>(model) {

    private val progressButton = ProgressButtonComponent()
    private val rows = mutableListOf<MenuItemComponent>()
    private var preRenderListener: MNBiConsumer<MenuItemComponent, Int>? = null
    private var seeMoreClickListener: MNAction? = null
    /**
     * 1 paints grey_8; any other value is transparent.
     */
    private var backgroundStyle = 0

    private lateinit var items: LinearLayout
    private lateinit var seeMore: View

    val progressButtonModel: ProgressButtonModel
        get() = progressButton.model

    override fun getLayoutResource(): Int = R.layout.component_table_of_contents

    /**
     * Rows added by addComponent go into toc_items, not the root.
     */
    override fun getChildContainer(): ViewGroup = items

    override fun onInitializeLayout(view: View) {
        items = find(R.id.toc_items)
        seeMore = find(R.id.toc_see_more)
        // The field is read at tap time, so a listener set later still applies.
        seeMore.setOnClickListener { MNCallback.safeInvoke(seeMoreClickListener) }
        val container = find<FrameLayout>(R.id.toc_progress_container)
        // The button is outside the component group and is rendered separately in
        // renderAndPopulate.
        container.addView(progressButton.createView(container.inflater, container))
    }

    override fun onSetupComponents() {}

    fun setBackgroundStyle(style: Int) = apply {
        backgroundStyle = style
        model.markDirty()
    }

    fun setOnItemPreRenderListener(listener: MNBiConsumer<MenuItemComponent, Int>?) = apply { preRenderListener = listener }

    fun setSeeMoreClickListener(listener: MNAction?) = apply { seeMoreClickListener = listener }

    fun setProgressButtonStyle(style: Int) = apply { progressButton.setStyle(style) }

    fun setProgressButtonClickListener(listener: MNConsumer<ProgressButtonComponent>) = apply {
        progressButton.model.setOnClickHandler { listener.accept(progressButton) }
    }

    fun notifyChanges(change: CourseContent.Change) {
        // E.g. 5 rows with a 3-item section opening gives 8; closing it again gives 5.
        model.itemCount += if (change.expanded) change.count else -change.count
        model.markDirty()
        renderAndPopulate()
    }

    override fun renderAndPopulate() {
        super.renderAndPopulate()
        // Rendered after the composite, so the gone state set in onPopulateView shows in the same
        // pass.
        progressButton.renderAndPopulate()
    }

    override fun onRenderLayout() {
        rootView.setBackgroundColor(if (backgroundStyle == 1) rootView.context.getColor(R.color.grey_8) else Color.TRANSPARENT)
        while (rows.size < model.itemCount) MenuItemComponent().also { rows += it; addComponent(it) }
        while (rows.size > model.itemCount) {
            // Rows are taken from the end, so lower positions keep their views; each removed row
            // leaves both the group and the layout.
            val row = rows.removeAt(rows.lastIndex)
            components.removeComponent(row)
            items.removeView(row.rootView)
        }
        rows.forEachIndexed { position, row ->
            row.model.markDirty()
            preRenderListener?.accept(row, position)
        }
    }

    override fun onPopulateView() {
        progressButton.model.toggleGone(!model.showCurrentProgress)
        seeMore.visible(model.showSeeMore)
    }
}
