/*
 * Drives one text-entry field from an EditModel: floating title, hint, error line, side icons,
 * badge and a remaining-characters counter. onInitializeLayout wires the listeners, onRenderLayout
 * applies the chosen Style, input type, IME action, length filter and input mask, and
 * onPopulateView copies model values into the views. Each edit goes through the after-text-changed
 * watcher. The watcher trims the text, checks the pattern, reformats through the mask and updates
 * the counter. It then stores the result in model.inputText and notifies textChangeHandler unless
 * model events are suspended. Text set from code is wrapped in model.suspendedActions.
 */
package com.syrino.android.views.component.generic

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.IntDef
import butterknife.BindView
import com.syrino.android.R
import com.syrino.android.extensions.getDp
import com.syrino.android.extensions.gone
import com.syrino.android.extensions.invisible
import com.syrino.android.extensions.setMargins
import com.syrino.android.extensions.toggleVisibilityWithAction
import com.syrino.android.extensions.visible
import com.syrino.android.models.component.generic.EditModel
import com.syrino.android.models.utils.MNColor
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNBiConsumer
import com.syrino.android.presenters.callbacks.MNCallback
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.callbacks.MNTriResponder
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.views.component.BaseComponent
import com.syrino.android.views.ui.BadgeView
import com.syrino.android.views.ui.CustomEditText
import com.syrino.android.views.ui.CustomTextView
import com.syrino.android.views.utils.AnimationHelper
import com.syrino.android.views.utils.ViewHelper
import com.redmadrobot.inputmask.helper.Mask
import com.redmadrobot.inputmask.model.CaretString

/**
 * A field component whose behaviour is set by the style, inputStyle and imeOptions properties
 * together with flags on the model.
 */
class EditComponent(
    private val model: EditModel): BaseComponent<EditComponent, EditModel>(model) {

    /**
     * Style codes are grouped as onboarding (0–2), profile (10–11) and fixed-field (20–23).
     * isFloatingLayout treats every listed value except ONBOARDING as floating. onRenderLayout has
     * no branch for unlisted values, so those only get the background and minHeight reset.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(Style.ONBOARDING,
            Style.ONBOARDING_FIXED_FIELD,
            Style.ONBOARDING_FIXED_FIELD_SMALL,
            Style.PROFILE_FIXED_FIELD,
            Style.PROFILE_FIXED_FIELD_DARK,
            Style.FIXED_FIELD,
            Style.FIXED_FIELD_SMALL,
            Style.FIXED_FIELD_DARK,
            Style.FIXED_FIELD_BORDERS)
    annotation class Style {
        companion object {
            const val ONBOARDING = 0
            const val ONBOARDING_FIXED_FIELD = 1
            const val ONBOARDING_FIXED_FIELD_SMALL = 2
            const val PROFILE_FIXED_FIELD = 10
            const val PROFILE_FIXED_FIELD_DARK = 11
            const val FIXED_FIELD = 20
            const val FIXED_FIELD_SMALL = 21
            const val FIXED_FIELD_DARK = 22
            const val FIXED_FIELD_BORDERS = 23
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(InputStyle.TEXT,
            InputStyle.NUMBER,
            InputStyle.FORMATTED_NUMBER,
            InputStyle.EMAIL,
            InputStyle.PASSWORD,
            InputStyle.MULTILINE)
    annotation class InputStyle {
        companion object {
            const val TEXT = InputType.TYPE_CLASS_TEXT
            const val CAP_WORDS = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS
            const val CAP_SENTENCES = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            /** FORMATTED_NUMBER opens the phone keypad,
             * NUMBER the plain numeric keyboard */
            const val FORMATTED_NUMBER = InputType.TYPE_CLASS_PHONE
            const val NUMBER = InputType.TYPE_CLASS_NUMBER
            const val EMAIL = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            const val PASSWORD = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
            const val MULTILINE = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(ImeOptions.NONE,
            ImeOptions.ACTION_NEXT,
            ImeOptions.ACTION_DONE)
    /**
     * The chosen value goes to setImeOptions, and the action id the keyboard reports is passed on
     * to editorActionHandler.
     */
    annotation class ImeOptions {
        companion object {
            const val NONE = EditorInfo.IME_ACTION_NONE
            const val ACTION_NEXT = EditorInfo.IME_ACTION_NEXT
            const val ACTION_DONE = EditorInfo.IME_ACTION_DONE
        }
    }

    // region Views
    @BindView(R.id.field_input)
    lateinit var inputEditText: CustomEditText
    @BindView(R.id.field_input_limit)
    lateinit var inputLimit : CustomTextView
    @BindView(R.id.float_layout)
    lateinit var floatLayout: LinearLayout
    @BindView(R.id.field_hint)
    lateinit var hintText: CustomTextView
    @BindView(R.id.field_title_float)
    lateinit var titleFloatText: CustomTextView
    @BindView(R.id.field_error)
    lateinit var errorText: CustomTextView
    @BindView(R.id.field_icon_left)
    lateinit var leftIcon: ImageView
    @BindView(R.id.field_icon_right)
    lateinit var rightIcon: ImageView
    @BindView(R.id.field_tag_float)
    lateinit var badgeFloat: BadgeView
    // endregion

    @Style @get:Style
    var style = Style.ONBOARDING

    @InputStyle @get:InputStyle
    var inputStyle = InputStyle.EMAIL

    @ImeOptions @get:ImeOptions
    var imeOptions = ImeOptions.NONE

    /**
     * When true, the watcher works on inputEditText.trimmedText; otherwise it uses the raw editor
     * text.
     */
    var autoTrim         = true
    /**
     * Chooses what model.inputText receives when a mask applies. For a mask "[00]/[00]" and typed
     * "1234", true stores "12/34" and false stores the extracted "1234". The editor shows the
     * formatted form either way.
     */
    var keepMaskFormat   = true
    /**
     * Set from the last mask result; isMaskComplete ignores it when the model has no mask.
     */
    private var maskComplete     = false
    /**
     * Refreshed only while model.hasPattern is true, so it can hold a stale value if the pattern
     * is removed.
     */
    private var patternMatch     = false

    /**
     * Rebuilt in onRenderLayout and onEnableChanged; null when the model has no mask or the field
     * is disabled, which turns formatting off.
     */
    private  var mask: Mask? = null
    /**
     * Set by replaceText so the watcher pass caused by rewriting the editable returns at once.
     */
    private  var ignoreTextChange = false
    /**
     * Tracks whether the hint has been swapped for the title, so animateHint animates only on a
     * real blank/non-blank change.
     */
    private  var hintFloated = false

    var textChangeHandler: MNBiConsumer<EditComponent, String>? = null
    var editorActionHandler: MNTriResponder<Boolean, EditComponent, Int, KeyEvent>? = null
    var onErrorClickHandler: MNConsumer<EditComponent>? = null

    /**
     * Runs once per layout. The listeners read style, model flags and mask at event time, so later
     * render passes change their behaviour without rewiring.
     */
    override fun onInitializeLayout(view: View) {
        detachRootViewClickListener()
        // The EditText does not restore its own saved text; its content always comes from
        // model.inputText.
        inputEditText.setSaveEnabled( false )

        // Shared by the title and the editor: focuses the field, shows the keyboard and reports a
        // click, but only while the model is enabled and not suspended.
        val focusAction = MNAction {
            if (!model.areEventsSuspended() && model.isEnabled) {
                requestFocus()
                invokeClickListener(false)
            }
        }
        titleFloatText.setOnClickListener { focusAction.run() }

        inputEditText.setOnClickListener { focusAction.run() }
        inputEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!model.areEventsSuspended() && hasFocus && model.isEnabled) {
                AppUtil.showKeyboard(inputEditText)
            }
        }

        // Order matters: the text is trimmed, then pattern-checked, then masked, then the counter
        // is updated. The model is written last so the handler sees the final value.
        inputEditText.addAfterTextChangedWatcher { s ->
            if (ignoreTextChange) return@addAfterTextChangedWatcher

            // Uses the editor's blank state before any masking, so a field holding only spaces
            // still counts as blank.
            animateHint(inputEditText.isBlank)

            val trimmedText = if (autoTrim) inputEditText.trimmedText
                              else          inputEditText.text.toString()
            if (model.hasPattern)
                patternMatch = model.isPatternMatch(trimmedText)

            var inputText = trimmedText

            // The model flag is checked again here because mask can be non-null from an earlier
            // render.
            val currentMask = if (model.hasInputMask) mask else null
            // The caret is placed at the end of the text and autocompletion is off, so the mask
            // formats only what was typed.
            currentMask?.let { mask ->
                                val result = mask.apply(CaretString(
                                        trimmedText,
                                        trimmedText.length),
                                        false)

                                val maskedText = result.formattedText.string
                                inputText = if (keepMaskFormat) maskedText
                                            else                result.extractedValue

                                // Writes the formatted text back into the editor, which fires the
                                // watcher again; ignoreTextChange makes that nested pass do
                                // nothing.
                                replaceText( s, maskedText )

                                maskComplete = result.complete
                                        }

            updateInputLimit()

            model.inputText = inputText
            if (!model.areEventsSuspended())
                MNCallback.safeInvoke(textChangeHandler, this, model.inputText)
        }

        // Returning false when there is no handler or events are suspended leaves the keyboard's
        // default handling in place.
        inputEditText.setOnEditorActionListener { v, actionId, event ->
            val responder = editorActionHandler
            if (responder == null || model.areEventsSuspended())
                return@setOnEditorActionListener false

            responder.accept(this, actionId, event)
        }

        // Fills the editor from the model without counting as a user edit.
        model.suspendedActions {
            inputEditText.setText( model.inputText )
        }

        // Error taps are forwarded only when the field is enabled and an error message is present.
        ViewHelper.setOnClickToViews( {
            if (model.isEnabled && model.hasErrorText)
                MNCallback.safeInvoke(onErrorClickHandler, this)
        }, errorText)

        // The non-floating ONBOARDING layout prepares floatLayout for the fade-in that animateHint
        // runs once text appears.
        if (!isFloatingLayout) {
            AnimationHelper.fadeInSetup(floatLayout)
        }
    }

    fun refreshBadge()
    {
        badgeFloat.toggleVisibilityWithAction(model.hasBadge)
        {
            badgeFloat.badgeModel = model.badge
        }
    }

    /**
     * Background and minHeight are cleared first, because only some styles set them and values
     * left from a previous style would otherwise remain.
     */
    override fun onRenderLayout() {
        inputEditText.background = null
        inputEditText.minHeight  = 0

        when (style) {
            Style.ONBOARDING,
            Style.ONBOARDING_FIXED_FIELD -> {
                inputEditText.setTextAppearance(R.style.OnBoardingEditText)
                hintText     .setTextAppearance(R.style.OnboardingEditTextHint)
                titleFloatText.setTextAppearance(R.style.TextStyle6_Grey5_Regular)
                floatLayout.setMargins( bottom = 0 )
            }

            Style.ONBOARDING_FIXED_FIELD_SMALL -> {
                inputEditText.setTextAppearance(R.style.OnBoardingPayment)
                hintText     .setTextAppearance(R.style.OnboardingPaymentHint)
                titleFloatText.setTextAppearance(R.style.TextStyle6_Grey5_Regular)
                floatLayout.setMargins(bottom = 0)
            }

            Style.PROFILE_FIXED_FIELD -> {
                inputEditText.setBackgroundResource(R.drawable.square_rectangle_fill)
                inputEditText.setTextAppearance(R.style.TextStyle3_Grey2_Regular)
                ViewHelper.alterPaddingAll(inputEditText, ViewHelper.getDimen(R.dimen.pixel_15dp))
                hintText.setTextAppearance(R.style.TextStyle3_Grey5_Regular)
                hintText.isAllCaps = false
                ViewHelper.alterPaddingAll(hintText, ViewHelper.getDimen(R.dimen.pixel_15dp))
                titleFloatText.setTextAppearance(R.style.TextStyle4_Grey2_Regular)
                titleFloatText.isAllCaps = false
                floatLayout.setMargins(bottom = getDp(R.dimen.pixel_8dp))
            }

            Style.PROFILE_FIXED_FIELD_DARK -> {
                inputEditText.setBackgroundResource(R.drawable.square_rectangle)
                inputEditText.setTextAppearance(R.style.TextStyle3_White_Regular)
                ViewHelper.alterPaddingAll(inputEditText, ViewHelper.getDimen(R.dimen.pixel_15dp))
                hintText.setTextAppearance(R.style.TextStyle3_Grey7_Regular)
                hintText.isAllCaps = false
                ViewHelper.alterPaddingAll(hintText, ViewHelper.getDimen(R.dimen.pixel_15dp))
                titleFloatText.setTextAppearance(R.style.TextStyle3_White_Regular)
                titleFloatText.isAllCaps = false
                floatLayout.setMargins(bottom = getDp(R.dimen.pixel_8dp))
            }
            Style.FIXED_FIELD -> {
                inputEditText.setTextAppearance(R.style.TextStyle3_Grey1_Regular)
                hintText     .setTextAppearance(R.style.TextStyle3_Grey5_Regular)
                titleFloatText.setTextAppearance(R.style.TextStyle5_Grey3_Regular)
                floatLayout.setMargins(bottom = getDp(R.dimen.pixel_8dp))
            }
            Style.FIXED_FIELD_SMALL -> {
                inputEditText.setTextAppearance(R.style.TextStyle3_Grey1_Regular)
                hintText     .setTextAppearance(R.style.TextStyle3_Grey5_Regular)
                titleFloatText.setTextAppearance(R.style.TextStyle6_Grey3_Regular)
                floatLayout.setMargins(bottom = getDp(R.dimen.pixel_8dp))
            }
            Style.FIXED_FIELD_BORDERS -> {
                inputEditText.setBackgroundResource(R.drawable.rounded_rectangle_2dp_border)
                inputEditText.minHeight = ViewHelper.getDimen(R.dimen.pixel_180dp)
                ViewHelper.alterPaddingAll(inputEditText, ViewHelper.getDimen(R.dimen.pixel_16dp))
                ViewHelper.alterPaddingAll(hintText, ViewHelper.getDimen(R.dimen.pixel_16dp))
                inputEditText.setTextAppearance(R.style.TextStyle3_Grey1)
                hintText     .setTextAppearance(R.style.TextStyle3_Grey5)
                floatLayout.setMargins(bottom = getDp(R.dimen.pixel_8dp))
            }
            Style.FIXED_FIELD_DARK -> {
                inputEditText.setTextAppearance(R.style.TextStyle3_White_Regular)
                hintText     .setTextAppearance(R.style.TextStyle3_White_Alpha30_Regular)
                titleFloatText.setTextAppearance(R.style.TextStyle5_White_Alpha80_Regular)
                floatLayout.setMargins(bottom = getDp(R.dimen.pixel_8dp))
            }
        }

        // Tests only the multi-line flag bit, so any inputStyle carrying it, not just MULTILINE,
        // gets unlimited lines.
        if ((inputStyle and InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
            inputEditText.setSingleLine(false)
            inputEditText.setMaxLines(Int.MAX_VALUE)
        } else {
            inputEditText.setSingleLine(true)
            inputEditText.setMaxLines(1)
        }

        // A mask is built only for an enabled model, so a disabled field shows its text
        // unformatted.
        val maskPattern = if (model.hasInputMask && model.isEnabled) model.inputMask else null
        mask            = if (maskPattern != null)                   Mask(maskPattern) else null

        model.suspendedActions {
            inputEditText.setInputType(inputStyle)
            inputEditText.setImeOptions(imeOptions)

            // The length filter is set only when a limit exists, and filters set on an earlier
            // render are not cleared otherwise.
            if (model.hasInputLimit) {
                inputEditText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(model.inputLimit)))
            }

            // Disabled fields can be neither focused nor selected, which together with
            // focusAction's checks keeps them read-only.
            inputEditText.setTextIsSelectable(model.isEnabled)
            inputEditText.isFocusable = model.isEnabled
        }
    }

    /**
     * The editor text is set inside suspendedActions before any visibility is decided. The cursor
     * is moved to the end so the next keystroke appends.
     */
    override fun onPopulateView() {
        model.suspendedActions {
            inputEditText.setText( model.inputText )
            inputEditText.setCursorToEnd()
        }

        leftIcon.toggleVisibilityWithAction(model.hasLeftIcon)
                {
                    leftIcon.setImageResource(model.leftIconResId)
                }

        rightIcon.toggleVisibilityWithAction(model.hasRightIcon)
                 {
                     rightIcon.setImageResource(model.rightIconResId)
                 }

        // The non-floating layout also shows the title row when only a hint exists, because the
        // title then falls back to the hint text below.
        if (isFloatingLayout) {
            titleFloatText.visible(model.hasTitleText)
        } else {
            titleFloatText.visible(model.hasTitleText || model.hasHintText)
        }

        hintText.visible(model.hasHintText)

        if (model.hasTitleText)
            titleFloatText.text = model.titleText
        else
            titleFloatText.text = ""

        if (model.hasHintText) {
            hintText.text = model.hintText
            if (!model.hasTitleText) {
                titleFloatText.text = model.hintText
            }
        } else {
            inputEditText.hint = ""
        }

        refreshBadge()

        // Without an error, profile styles collapse the error line with gone, while the other
        // styles keep its space with invisible.
        if (model.hasErrorText) {
            errorText.text = model.errorText
            ViewHelper.showViews( errorText )
        } else if (style == Style.PROFILE_FIXED_FIELD
                || style == Style.PROFILE_FIXED_FIELD_DARK) {
            errorText.gone()
        } else {
            errorText.invisible()
        }

        // Floating layouts set the hint state directly from the model, matching what animateHint
        // would reach, so later edits start from the right hintFloated value.
        if (isFloatingLayout) {
            floatLayout.visible()
            if (model.hasInputText) {
                hintText.gone()
                hintFloated = true
            } else {
                hintText.visible()
                hintFloated = false
            }
        }
    }

    /**
     * Mirrors the mask rule in onRenderLayout so enabling or disabling the field turns formatting
     * on or off at once.
     */
    override fun onEnableChanged(enabled: Boolean) {
        mask = if (model.hasInputMask && enabled) Mask(model.inputMask) else null
    }

    val inputText: String
        get() = model.inputText

    fun isEmpty(): Boolean = !model.hasInputText

    /**
     * True when there is no mask; otherwise it reflects whether the last masked input filled every
     * required slot.
     */
    fun isMaskComplete(): Boolean = !model.hasInputMask || maskComplete

    /**
     * Reads as no pattern OR (mask complete AND pattern matched). A masked field with a matching
     * but half-filled value returns false.
     */
    fun isPatternMatch(): Boolean = !model.hasPattern || isMaskComplete() && patternMatch

    override fun getLayoutResource(): Int {
        return R.layout.component_edit
    }

    /**
     * Also shows the keyboard, because focus alone does not raise it from code.
     */
    override fun requestFocus(): EditComponent {
        inputEditText.requestFocus()
        AppUtil.showKeyboard(inputEditText)
        return this
    }

    /**
     * The blank branch is skipped in the layout editor and when the hint is already showing. The
     * non-blank branch runs once per transition, guarded by hintFloated.
     */
    private fun animateHint(blank: Boolean) {
        if (blank) {
            if (rootView.isInEditMode || !hintFloated) return

            AnimationHelper.fadeIn(hintText)
            if (!isFloatingLayout) AnimationHelper.fadeOut(floatLayout)
            hintFloated = false
        } else {
            if (hintFloated) return

            AnimationHelper.fadeOut(1, hintText)
            if (!isFloatingLayout) AnimationHelper.fadeIn(floatLayout)
            else                   floatLayout.visible()
            hintFloated = true
        }
    }

    /**
     * ONBOARDING and unlisted codes are the only non-floating cases; floating layouts keep the
     * title row visible instead of fading it.
     */
    private val isFloatingLayout: Boolean
        get() = when(style) {
            Style.ONBOARDING_FIXED_FIELD,
            Style.ONBOARDING_FIXED_FIELD_SMALL,
            Style.PROFILE_FIXED_FIELD,
            Style.PROFILE_FIXED_FIELD_DARK,
            Style.FIXED_FIELD,
            Style.FIXED_FIELD_DARK,
            Style.FIXED_FIELD_SMALL,
            Style.FIXED_FIELD_BORDERS -> true
            else -> false
        }

    /**
     * Clears and appends instead of setText, so the same Editable is edited in place while the
     * watcher is muted.
     */
    private fun replaceText(editable: Editable, text: String) {
        ignoreTextChange = true
        editable.clear()
        editable.append(text)
        ignoreTextChange = false
    }

    /**
     * Shown only when model.showInputLimit is set. With a limit of 50, 46 characters leave 4, and
     * 4/50 = 0.08 turns the counter red. 44 characters leave 6, and 0.12 keeps it grey. A negative
     * remainder stays grey. A zero limit on empty text gives 0/0, which is NaN, so it also stays
     * grey.
     */
    private fun updateInputLimit()
    {
        inputLimit.toggleVisibilityWithAction(model.showInputLimit)
        {
            val remaining = model.inputLimit - inputEditText.length()
            inputLimit.text = remaining.toString()
            // Highlight the counter once 10% or less of the limit is left
            val low = remaining >= 0 && remaining.toFloat() / model.inputLimit <= 0.1f
            inputLimit.setTextColor(if (low) MNColor.error_red else MNColor.grey_5)
        }
    }
}
