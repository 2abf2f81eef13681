package com.pelmetia.ui.welcome;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Serves the welcome pages in the order of the list WelcomeActivity gives it.
 */
public class WelcomePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public WelcomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
