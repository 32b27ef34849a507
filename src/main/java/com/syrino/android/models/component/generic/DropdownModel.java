/*
 * Holds a dropdown's entries, its header, hint and error texts, its style, the chosen item and the
 * listener for a choice. Text setters turn null into an empty string, so hasErrorText can test
 * emptiness alone. None of its setters calls markDirty; each only stores the value and returns the
 * model.
 */
package com.syrino.android.models.component.generic;

import com.syrino.android.models.component.ComponentModel;
import com.syrino.android.presenters.callbacks.MNConsumer;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * The state of a DropdownComponent: the entries to choose from and the one chosen. The setters
 * return the model.
 */
public class DropdownModel<T> extends ComponentModel<DropdownModel<T>> {
    public static final int STYLE_ONBOARDING = 1;

    private final List<T> entries = new ArrayList<>();
    private String headerText = "";
    private String hintText = "";
    private String errorText = "";
    private int style;
    private T selectedItem;
    private MNConsumer<T> onSelectedItemListener;

    /**
     * Returns the live list, not a copy, so callers fill or change the entries through it; only
     * the field reference is final.
     */
    public List<T> getEntries() { return entries; }

    public String getHeaderText() { return headerText; }
    public DropdownModel<T> setHeaderText(String text) { headerText = text == null ? "" : text; return this; }

    public String getHintText() { return hintText; }
    public DropdownModel<T> setHintText(String text) { hintText = text == null ? "" : text; return this; }

    public int getStyle() { return style; }
    public DropdownModel<T> setStyle(int style) { this.style = style; return this; }

    public String getErrorText() { return errorText; }
    public boolean hasErrorText() { return !errorText.isEmpty(); }
    public DropdownModel<T> setErrorText(String text) { errorText = text == null ? "" : text; return this; }
    public DropdownModel<T> clearErrorText() { errorText = ""; return this; }

    public T getSelectedItem() { return selectedItem; }
    public DropdownModel<T> setSelectedItem(T item) { selectedItem = item; return this; }
    public DropdownModel<T> clearSelectedItem() { selectedItem = null; return this; }

    /**
     * Clears the choice, then picks the first entry the condition accepts. If nothing matches, or
     * entries is empty, the selection stays null. For entries [a, b, c] and a condition true for b
     * and c, b is chosen.
     */
    public DropdownModel<T> setSelectedItemConditional(Function1<? super T, Boolean> condition) {
        selectedItem = null;
        for (T entry : entries) {
            if (condition.invoke(entry)) {
                selectedItem = entry;
                break;
            }
        }
        return this;
    }

    public MNConsumer<T> getOnSelectedItemListener() { return onSelectedItemListener; }
    public DropdownModel<T> setOnSelectedItemListener(MNConsumer<T> listener) { onSelectedItemListener = listener; return this; }
}
