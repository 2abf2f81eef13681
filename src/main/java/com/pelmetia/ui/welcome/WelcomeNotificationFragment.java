/*
 * The last welcome page only shows welcome_notification_fragment through BaseFragment's
 * getLayoutId. newInstance passes no arguments and does no setup.
 */
package com.pelmetia.ui.welcome;

import com.pelmetia.R;
import com.pelmetia.ui.BaseFragment;

public class WelcomeNotificationFragment extends BaseFragment {

    public WelcomeNotificationFragment() {
    }

    public static WelcomeNotificationFragment newInstance() {
        return new WelcomeNotificationFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_notification_fragment;
    }
}
