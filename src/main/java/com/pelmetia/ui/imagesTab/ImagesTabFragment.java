/*
 * Shows the session's chosen images as a grid of thumbnails and keeps the grid current. init
 * builds the grid's adapter and fills it from SessionManager. It then registers on the default
 * EventBus, so each EventUIImageSelectionChanged refills the grid through refreshImages, and
 * onDestroySafe unregisters. setListeners makes the watermark control start WaterMarksActivity for
 * a result.
 */
package com.pelmetia.ui.imagesTab;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelmetia.R;
import com.pelmetia.events.EventUIImageSelectionChanged;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.ui.BaseFragment;
import com.pelmetia.ui.watermarks.WaterMarksActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import utils.ImageLoaderHelper;

/**
 * Images page of the main tabs: thumbnails of the slideshow's images, and the control that opens
 * the watermark screen (its result, request 1134, is handled by MainActivity).
 */
public class ImagesTabFragment extends BaseFragment {

    private GridView grid;

    private ArrayAdapter<String> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.images_tab_fragment;
    }

    @Override
    protected void init() {
        super.init();
        grid = inflatedView.findViewById(R.id.images_tab_grid);
        // Resource id 0 is never inflated, because getView below builds every cell itself; each
        // item is the image reference handed to ImageLoaderHelper.
        adapter = new ArrayAdapter<String>(activity, 0, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                // A recycled cell is reused as it is; a new one spans the column width and takes
                // the fixed thumbnail height from resources.
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.images_tab_thumbnail_size)));
                }
                ImageLoaderHelper.loadThumbnailImage(imageView, getItem(position));
                return imageView;
            }
        };
        grid.setAdapter(adapter);
        // Filling the grid before registering shows the current selection at once, without waiting
        // for a first event.
        refreshImages();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        inflatedView.findViewById(R.id.images_tab_watermark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through getActivity(), not the fragment, so the result is delivered to
                // the activity's onActivityResult with request code 1134.
                getActivity().startActivityForResult(new Intent(activity, WaterMarksActivity.class), 1134);
            }
        });
    }

    @Subscribe
    public void onEvent(EventUIImageSelectionChanged eventUIImageSelectionChanged) {
        refreshImages();
    }

    private void refreshImages() {
        // ArrayAdapter notifies the grid on both clear and addAll, so the grid redraws with the
        // new list.
        adapter.clear();
        adapter.addAll(SessionManager.getINSTANCE().getUserSelectedImagesOrSmartselectOrLastMoment());
    }

    @Override
    public void onDestroySafe() {
        // Balances the register in init; without it the bus would keep this fragment and keep
        // refreshing it after destruction.
        EventBus.getDefault().unregister(this);
    }
}
