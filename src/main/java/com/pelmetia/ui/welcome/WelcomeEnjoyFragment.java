/*
 * A welcome page that only shows welcome_enjoy_fragment through BaseFragment's getLayoutId.
 * newInstance passes no arguments and does no setup.
 */
package com.pelmetia.ui.welcome;

import com.pelmetia.R;
import com.pelmetia.ui.BaseFragment;

public class WelcomeEnjoyFragment extends BaseFragment {

    public WelcomeEnjoyFragment() {
        // Required empty public constructor
    }

    public static WelcomeEnjoyFragment newInstance() {
        return new WelcomeEnjoyFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_enjoy_fragment;
    }
}
