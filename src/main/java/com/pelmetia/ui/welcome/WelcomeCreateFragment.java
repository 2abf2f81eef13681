/*
 * A welcome page with no logic of its own: it shows welcome_create_and_share_fragment through
 * BaseFragment's getLayoutId. newInstance only calls the empty constructor.
 */
package com.pelmetia.ui.welcome;

import com.pelmetia.R;
import com.pelmetia.ui.BaseFragment;

public class WelcomeCreateFragment extends BaseFragment {

    public WelcomeCreateFragment() {
        // Required empty public constructor
    }

    public static WelcomeCreateFragment newInstance() {
        return new WelcomeCreateFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_create_and_share_fragment;
    }
}
