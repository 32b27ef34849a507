/*
 * Holds an edit field's state: input, title, hint and error texts, a badge, left and right icons,
 * an optional regex, an input mask and a length limit. Each has a matching getHas check, so the
 * view can test presence without null or zero checks of its own. String-resource overloads resolve
 * the text at once through getString and hand it to the string setter. No method here calls
 * markDirty.
 */
package com.syrino.android.models.component.generic;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.syrino.android.models.component.ComponentModel;
import com.syrino.android.models.view.BadgeModel;

import java.util.regex.Pattern;

import static com.syrino.android.extensions.ResourceExtensionsKt.getString;

/**
 * The state of an EditComponent. Texts are never null; an empty text counts as absent. The
 * setters return the model, except setInputText, which the component assigns as a property.
 */
public class EditModel extends ComponentModel<EditModel> {
    private String inputText = "";
    private String titleText = "";
    private String hintText = "";
    private String errorText = "";
    private BadgeModel badge;
    /**
     * These are drawable resource ids, and 0 means no icon, which is what getHasLeftIcon and
     * getHasRightIcon test for.
     */
    private int leftIconResId, rightIconResId;
    private Pattern pattern;
    /**
     * Unlike the other texts, this may be null; getHasInputMask treats null and empty alike as no
     * mask.
     */
    private String inputMask;
    /**
     * Zero or less means no limit, as getHasInputLimit tests.
     */
    private int inputLimit;
    private boolean showInputLimit;

    public String getInputText() { return inputText; }
    public boolean getHasInputText() { return !inputText.isEmpty(); }
    public void setInputText(String text) { inputText = text == null ? "" : text; }
    public EditModel clearInputText() { inputText = ""; return this; }

    public String getTitleText() { return titleText; }
    public boolean getHasTitleText() { return !titleText.isEmpty(); }
    public EditModel setTitleText(String text) { titleText = text == null ? "" : text; return this; }
    public EditModel setTitleText(@StringRes int resId) { return setTitleText(getString(resId)); }

    public String getHintText() { return hintText; }
    public boolean getHasHintText() { return !hintText.isEmpty(); }
    public EditModel setHintText(String text) { hintText = text == null ? "" : text; return this; }
    public EditModel setHintText(@StringRes int resId) { return setHintText(getString(resId)); }

    public String getErrorText() { return errorText; }
    public boolean getHasErrorText() { return !errorText.isEmpty(); }
    public EditModel setErrorText(String text) { errorText = text == null ? "" : text; return this; }
    public EditModel setErrorText(@StringRes int resId) { return setErrorText(getString(resId)); }
    public EditModel clearErrorText() { errorText = ""; return this; }

    public BadgeModel getBadge() { return badge; }
    public boolean getHasBadge() { return badge != null; }
    public EditModel setBadge(BadgeModel badge) { this.badge = badge; return this; }

    public int getLeftIconResId() { return leftIconResId; }
    public boolean getHasLeftIcon() { return leftIconResId != 0; }
    public EditModel setLeftIconResId(@DrawableRes int resId) { leftIconResId = resId; return this; }

    public int getRightIconResId() { return rightIconResId; }
    public boolean getHasRightIcon() { return rightIconResId != 0; }
    public EditModel setRightIconResId(@DrawableRes int resId) { rightIconResId = resId; return this; }

    public boolean getHasPattern() { return pattern != null; }
    /**
     * Compiles the regex here, so a malformed pattern throws PatternSyntaxException when it is
     * set. Passing null removes the pattern.
     */
    public EditModel setPattern(String regex) { pattern = regex == null ? null : Pattern.compile(regex); return this; }
    /**
     * With no pattern every text passes; otherwise the whole text must match. With the pattern
     * "[0-9]+", the text "12" passes and "12a" fails.
     */
    public boolean isPatternMatch(String text) { return pattern == null || pattern.matcher(text).matches(); }

    public String getInputMask() { return inputMask; }
    public boolean getHasInputMask() { return inputMask != null && !inputMask.isEmpty(); }
    public EditModel setInputMask(String mask) { inputMask = mask; return this; }

    public int getInputLimit() { return inputLimit; }
    public boolean getHasInputLimit() { return inputLimit > 0; }
    public EditModel setInputLimit(int limit) { inputLimit = limit; return this; }

    /**
     * The limit is shown only when it was asked for and a positive limit is set, so
     * setShowInputLimit(true) with a limit of 0 still returns false.
     */
    public boolean getShowInputLimit() { return showInputLimit && getHasInputLimit(); }
    public EditModel setShowInputLimit(boolean show) { showInputLimit = show; return this; }
}
