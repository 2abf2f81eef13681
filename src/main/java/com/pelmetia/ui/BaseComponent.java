package com.pelmetia.ui;

import android.app.Activity;
import android.view.View;

/**
 * A part of a screen, driven by its host: initComponent in the host's init, then
 * setupListenersComponent, doActionComponent, resume/pause, and destroyComponent.
 */
public abstract class BaseComponent {

    public abstract void initComponent(Activity activity, View rootView);

    public void setupListenersComponent() {
    }

    public void doActionComponent(Object arg) {
    }

    public void resumeComponent() {
    }

    public void pauseComponent() {
    }

    public abstract void destroyComponent();
}
