/*
 * Fills a progress button from a ProgressButtonModel plus a local style number. onRenderLayout
 * decides which parts are visible from the style and the model's busy and arrow flags.
 * onPopulateView loads the image, title, subtitle and progress text. setStyle only marks the model
 * dirty, so a change shows on the next render.
 */
package com.syrino.android.views.component.generic

import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.syrino.android.R
import com.syrino.android.extensions.getStringTemplate
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.generic.ProgressButtonModel
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.AsyncImageView
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.ui.SpinnerView

/**
 * The button that continues a course: the current post's image, title and subtitle, the course
 * progress and an arrow; a spinner while the model is busy. A tap goes to the model's click
 * handler unless it is busy.
 */
class ProgressButtonComponent @JvmOverloads constructor(model: ProgressButtonModel = ProgressButtonModel()) :
    BaseComponent<ProgressButtonComponent, ProgressButtonModel>(model) {

    /**
     * A value of 0 shows both the image block and the percentage, 1 hides the image but keeps the
     * percentage, and 2 hides both. Values above 2 behave like 1.
     */
    private var style = 0

    private lateinit var imageLayout: View
    private lateinit var image: AsyncImageView
    private lateinit var playIcon: ImageView
    private lateinit var title: CustomTextView
    private lateinit var subTitle: CustomTextView
    private lateinit var percent: CustomTextView
    private lateinit var spinner: SpinnerView
    private lateinit var rightIcon: ImageView

    override fun getLayoutResource(): Int = R.layout.component_progress_button

    override fun onInitializeLayout(view: View) {
        imageLayout = find(R.id.progress_image_layout)
        image = find(R.id.progress_image)
        playIcon = find(R.id.progress_play_icon)
        title = find(R.id.progress_title)
        subTitle = find(R.id.progress_subtitle)
        percent = find(R.id.progress_percent)
        spinner = find(R.id.progress_spinner)
        rightIcon = find(R.id.progress_right_icon)
    }

    fun setStyle(style: Int) {
        this.style = style
        model.markDirty()
    }

    override fun onRenderLayout() {
        imageLayout.visible(style == 0)
        percent.visible(style != 2)
        spinner.visible(model.isBusy)
        // The arrow and spinner share the right side: while busy, the spinner shows and the arrow
        // is hidden even if isRightIconArrow is true.
        rightIcon.visible(model.isRightIconArrow && !model.isBusy)
    }

    override fun onPopulateView() {
        // An empty imageUrl passes null instead of parsing an empty string into a Uri.
        image.setImageURI(if (model.imageUrl.isEmpty()) null else Uri.parse(model.imageUrl))
        playIcon.visible(model.hasVideoIcon)
        title.text = model.title
        subTitle.text = model.subTitle
        // The progress value is filled into the course_progress_template string resource.
        percent.text = getStringTemplate(R.string.course_progress_template, model.progress)
    }
}
