package com.syrino.android.views.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrino.android.R;
import com.syrino.android.models.component.ComponentModel;

/**
 * A component made of child components. onSetupComponents adds them once the composite has a
 * view; each child's view is created inside the composite's own, and rendering the composite
 * renders its children.
 */
public abstract class BaseCompositeComponent<C extends BaseComponent<?, ?>, M extends ComponentModel<?>>
        extends BaseComponent<C, M> {
    private final ComponentGroup components = new ComponentGroup();

    public BaseCompositeComponent(M model) {
        super(model);
    }

    public abstract void onSetupComponents();

    @Override
    public int getLayoutResource() {
        return R.layout.component_composite;
    }

    @Override
    protected void onInitializeLayout(View view) {}

    public ComponentGroup getComponents() {
        return components;
    }

    protected ViewGroup getChildContainer() {
        return (ViewGroup) rootView;
    }

    public void addComponent(BaseComponent<?, ?> component) {
        components.addComponent(component);
        ViewGroup container = getChildContainer();
        container.addView(component.createView(LayoutInflater.from(container.getContext()), container));
    }

    @Override
    public void renderAndPopulate() {
        super.renderAndPopulate();
        components.renderAndPopulate();
    }
}
