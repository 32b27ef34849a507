/*
 * Base for view components drawn from a model. attachRootView, reached directly or through
 * createView, binds the view, routes root taps to the model's click handler, runs
 * onInitializeLayout, applies stored margins and marks the model dirty. renderAndPopulate sets
 * visibility on each call but runs onEnableChanged, onRenderLayout and onPopulateView only while
 * the model is dirty. Setters return the component as C for chaining.
 */
package com.syrino.android.views.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import com.syrino.android.extensions.ResourceExtensionsKt;
import com.syrino.android.extensions.ViewExtensionsKt;
import com.syrino.android.models.component.ComponentModel;
import com.syrino.android.presenters.callbacks.MNCallback;
import com.syrino.android.presenters.callbacks.MNConsumer;
import com.syrino.android.presenters.utils.SubscriptionHandler;
import com.syrino.android.views.holders.ComponentViewHolder;

import butterknife.ButterKnife;

/**
 * A piece of screen drawn from its model. createView or attachRootView gives it a view, which
 * onInitializeLayout sets up once; renderAndPopulate runs onRenderLayout and onPopulateView
 * whenever the model is dirty.
 */
@SuppressWarnings("unchecked")
public abstract class BaseComponent<C extends BaseComponent<?, ?>, M extends ComponentModel<?>> {
    private final M model;
    protected View rootView;

    /**
     * Null until set; stored so that margins set before a view exists apply once one is attached.
     */
    private Integer horizontalMargin, bottomMargin;
    /**
     * Null until the first dirty render, which only records it, so onEnableChanged fires on later
     * changes only.
     */
    private Boolean lastEnabled;

    public BaseComponent(M model) {
        this.model = model;
    }

    public M getModel() {
        return model;
    }

    public View getRootView() {
        return rootView;
    }

    @LayoutRes
    public abstract int getLayoutResource();

    protected abstract void onInitializeLayout(View view);

    protected abstract void onRenderLayout();

    protected abstract void onPopulateView();

    protected void onEnableChanged(boolean enabled) {}


    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(getLayoutResource(), parent, false);
        attachRootView(view);
        return view;
    }

    public C attachRootView(View view) {
        rootView = view;
        ButterKnife.bind(this, view);
        rootView.setOnClickListener(v -> invokeClickListener(true));
        onInitializeLayout(view);
        applyMargins();
        // Marked dirty so the first render fills the new view even if the model was clean.
        model.markDirty();
        return (C) this;
    }

    public void renderAndPopulate() {
        // Without a view nothing renders and the model stays dirty.
        if (rootView == null) return;

        rootView.setVisibility(model.isGone() ? View.GONE : View.VISIBLE);
        if (!model.isDirty()) return;
        // Cleared before the hooks run, so a hook that marks the model dirty again gets another
        // render on the next call.
        model.markClean();

        boolean enabled = model.isEnabled();
        if (lastEnabled != null && lastEnabled != enabled) onEnableChanged(enabled);
        lastEnabled = enabled;
        onRenderLayout();
        onPopulateView();
    }

    public ComponentViewHolder<BaseComponent<?, ?>> wrapInVH() {
        return new ComponentViewHolder<>(this);
    }



    public <V extends View> V find(@IdRes int id) {
        // Needs an attached root view, since rootView is null before that.
        return rootView.findViewById(id);
    }

    public C requestFocus() {
        if (rootView != null) rootView.requestFocus();
        return (C) this;
    }

    public SubscriptionHandler getSubscriptionContext() {
        return () -> rootView != null;
    }

    protected void detachRootViewClickListener() {
        rootView.setOnClickListener(null);
        rootView.setClickable(false);
    }

    protected void invokeClickListener(boolean respectState) {
        // With respectState a tap is ignored while the model is busy or disabled.
        if (respectState && (model.isBusy() || !model.isEnabled())) return;
        MNCallback.safeInvoke((MNConsumer<M>) model.getOnClickHandler(), model);
    }



    public C withBottomMargin(int px) {
        bottomMargin = px;
        return applyMargins();
    }

    public C withHorizontalMarginsRes(int dimenRes) {
        horizontalMargin = ResourceExtensionsKt.getDp(dimenRes);
        return applyMargins();
    }

    private C applyMargins() {
        // The horizontal margin goes on start and end alike, with null for the top.
        if (rootView != null) ViewExtensionsKt.setMargins(rootView, horizontalMargin, null, horizontalMargin, bottomMargin);
        return (C) this;
    }

}
