/*
 * A welcome page that only shows welcome_photos_fragment through BaseFragment's getLayoutId.
 * newInstance passes no arguments and does no setup.
 */
package com.pelmetia.ui.welcome;

import com.pelmetia.R;
import com.pelmetia.ui.BaseFragment;

public class WelcomePhotoFragment extends BaseFragment {

    public WelcomePhotoFragment() {
        // Required empty public constructor
    }

    public static WelcomePhotoFragment newInstance() {
        return new WelcomePhotoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_photos_fragment;
    }
}
