/*
 * Lets RecyclerView hold components: the row's item view is the component's root view, and the
 * component stays reachable for binding.
 */
package com.syrino.android.views.holders;

import androidx.recyclerview.widget.RecyclerView;

import com.syrino.android.views.component.BaseComponent;

/**
 * A recycler row that is one component's view.
 */
public class ComponentViewHolder<C extends BaseComponent<?, ?>> extends RecyclerView.ViewHolder {
    public final C component;

    public ComponentViewHolder(C component) {
        // The component's root view must already exist, because it is read here.
        super(component.getRootView());
        this.component = component;
    }
}
