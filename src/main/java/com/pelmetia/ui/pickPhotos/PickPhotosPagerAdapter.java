/*
 * Keeps the picker's tab fragments in a list: the constructor places the moments tab at index 0,
 * and online tabs are appended later in one batch. Each fragment that implements
 * IPickPhotoFragment gets the same shared list of preselected paths.
 */
package com.pelmetia.ui.pickPhotos;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import com.pelmetia.ui.pickPhotos.tabs.PickPhotosMomentsFragment;

import java.util.ArrayList;
import java.util.List;

public class PickPhotosPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Stays 0 because the constructor adds the moments fragment before any other.
     */
    public static int MOMENTS_TAB_IDX = 0;

    private List<String> inputSelectedImages;

    public PickPhotosPagerAdapter(FragmentManager fm, List<String> inputSelectedImages){
        super(fm);
        this.inputSelectedImages = inputSelectedImages;

        PickPhotosMomentsFragment momentsFragment = new PickPhotosMomentsFragment();
        fragments.add(momentsFragment);
        setInputSelectedImagesToChildFragment(momentsFragment);
    }

    /**
     * The preselected paths are sent again to all fragments, including those that already had
     * them, and the pager is then refreshed so the new tabs appear.
     */
    public void addOnlineFileTabs(List<Fragment> fragments) {
        this.fragments.addAll(fragments);

        for (Fragment fragment : this.fragments){
            setInputSelectedImagesToChildFragment(fragment);
        }

        notifyDataSetChanged();
    }

    private void setInputSelectedImagesToChildFragment(Fragment fragment) {
        if (fragment instanceof IPickPhotoFragment){
            ((IPickPhotoFragment)fragment).setInputSelectedImages(inputSelectedImages);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tab titles come from each fragment's toString.
        return fragments.get(position).toString();
    }
}
