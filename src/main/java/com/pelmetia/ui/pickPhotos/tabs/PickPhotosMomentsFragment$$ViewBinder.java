package com.pelmetia.ui.pickPhotos.tabs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmetia.R;

import thirdParty.zoomRecyclerView.ZoomRecyclerView;

public class PickPhotosMomentsFragment$$ViewBinder<T extends PickPhotosMomentsFragment> implements ButterKnife.ViewBinder<T>
{

    @Override
    public void unbind(T target)
    {
        // Releases the bound views so the target no longer holds them.
        target.rv_pick_photos = null;
        target.txt_new_items = null;
        target.ll_progress_container = null;
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source)
    {
        View view;
        // findRequiredView fails if the layout lacks this id. Each field is therefore guaranteed
        // non-null after bind succeeds.
        view = (View) finder.findRequiredView(source, R.id.rv_pick_photos, "field 'rv_pick_photos'");
        target.rv_pick_photos = (ZoomRecyclerView) finder.castView(view, R.id.rv_pick_photos, "field 'rv_pick_photos'");
        view = (View) finder.findRequiredView(source, R.id.txt_new_items, "field 'txt_new_items'");
        target.txt_new_items = (TextView) finder.castView(view, R.id.txt_new_items, "field 'txt_new_items'");
        view = (View) finder.findRequiredView(source, R.id.ll_progress_container, "field 'll_progress_container'");
        target.ll_progress_container = (LinearLayout) finder.castView(view, R.id.ll_progress_container, "field 'll_progress_container'");
    }
}
