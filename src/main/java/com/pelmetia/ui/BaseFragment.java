/*
 * Gives each page the same startup order and lifecycle guard as the screens, tied to the
 * fragment's view callbacks. The host activity is captured in onAttach, before the view exists, so
 * init() can use it.
 */
package com.pelmetia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base page: inflates getLayoutId() into inflatedView; once it is in the activity's view tree, runs
 * init(), setListeners() and onCreateFinished(). The *Safe() hooks run only once init() has completed.
 */
public abstract class BaseFragment extends Fragment {

    protected View inflatedView;
    protected Activity activity;
    private boolean initialised;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the fragment is attached to a context that is not an Activity.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        inflatedView = inflater.inflate(getLayoutId(), container, false);
        return inflatedView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init() runs on every onViewCreated, so a fragment whose view is recreated runs it again
        // against the new inflatedView. The flag stays true from the first run.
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
    public void onResume() {
        super.onResume();
        if (initialised) {
            onResumeSafe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (initialised) {
            onPauseSafe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroySafe is skipped for a fragment destroyed before its view was ever created.
        if (initialised) {
            onDestroySafe();
        }
    }

    public void onResumeSafe() {
    }

    public void onPauseSafe() {
    }

    public void onDestroySafe() {
    }
}
