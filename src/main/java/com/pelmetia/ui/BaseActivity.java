/*
 * Gives each screen one fixed startup order inside onCreate and guards the later lifecycle hooks.
 * Subclasses supply the layout and override the empty hooks. The initialised flag is set between
 * init() and setListeners(), so if init() throws, the resume, pause and destroy hooks are never
 * called.
 */
package com.pelmetia.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base screen: sets the layout, then runs init(), setListeners() and onCreateFinished().
 * The *Safe() hooks run only once init() has completed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private boolean initialised;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init(), so init() can already look up views.
        setContentView(getLayoutId());
        init();
        initialised = true;
        setListeners();
        onCreateFinished();
    }

    protected void init() {
    }

    protected void setListeners() {
    }

    protected void onCreateFinished() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initialised) {
            onResumeSafe();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (initialised) {
            onPauseSafe();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (initialised) {
            onDestroySafe();
        }
    }

    protected void onResumeSafe() {
    }

    protected void onPauseSafe() {
    }

    protected void onDestroySafe() {
    }
}
