/*
 * Supplies the main pager with three tab fragments, created once in the constructor and returned
 * by position. The list order must match the IMAGES, MUSIC and SETTINGS index constants, so adding
 * or reordering tabs means changing both together.
 */
package com.pelmetia.ui.main.tabs;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.pelmetia.ui.imagesTab.ImagesTabFragment;
import com.pelmetia.ui.musicTab.MusicTabFragment;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    public static int IMAGES_TAB_IDX = 0;
    public static int MUSIC_TAB_IDX = 1;
    public static int SETTINGS_TAB_IDX = 2;

    private List<Fragment> fragments = new ArrayList<Fragment>();

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
        // fragments must be added in this order
        fragments.add(new ImagesTabFragment());
        fragments.add(new MusicTabFragment());
        fragments.add(new SettingsTabFragment());
    }

    @Override
    public android.app.Fragment getItem(int position) {
        // Returns the same instance for a position every time; a position outside 0..2 throws from
        // the list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
