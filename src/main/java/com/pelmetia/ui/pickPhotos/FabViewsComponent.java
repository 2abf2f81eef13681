/*
 * Drives a floating size picker. A main button opens an options panel, a close button hides it,
 * and each small, medium or large option hides the panel, posts an EventSizeChanged on the default
 * EventBus and switches the main button's icon. initComponent binds the views and must run before
 * any other method. resumeComponent and pauseComponent register and unregister with the bus, and
 * while registered an incoming EventSizeChangedUpdateFavIcon changes only the icon, without
 * posting again. destroyComponent releases the bound views.
 */
package com.pelmetia.ui.pickPhotos;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelmetia.R;
import com.pelmetia.events.EventSizeChanged;
import com.pelmetia.events.EventSizeChangedUpdateFavIcon;
import com.pelmetia.ui.BaseComponent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.Logger;

public class FabViewsComponent extends BaseComponent {

    private static final String TAG = FabViewsComponent.class.getSimpleName();
    /**
     * The main button; its image always shows the icon of the most recently chosen size.
     */
    @Bind(R.id.fab_change_images_size)
    protected ImageView fab_change_images_size;
    @Bind(R.id.fab_close)
    protected ImageView fab_close;

    /**
     * The panel of size options; it is opened and closed by changing its visibility, never by
     * recreating it.
     */
    @Bind (R.id.rl_fab)
    protected RelativeLayout rl_fab;
    /**
     * Each size has a row layout and an icon, and both get the same listener, so a tap on either
     * one selects that size.
     */
    @Bind (R.id.small_layout)
    protected LinearLayout small_layout;
    @Bind (R.id.medium_layout)
    protected LinearLayout medium_layout;
    @Bind (R.id.large_layout)
    protected LinearLayout large_layout;

    @Bind(R.id.fab_small)
    protected ImageView fab_small;
    @Bind(R.id.fab_medium)
    protected ImageView fab_medium;
    @Bind(R.id.fab_large)
    protected ImageView fab_large;

    @Override
    public void initComponent(Activity activity, View rootView) {
        // The views must be bound first, because every listener below reads the bound fields.
        ButterKnife.bind(this, rootView);

        fab_change_images_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_fab.setVisibility(View.VISIBLE);
            }
        });

        fab_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_fab.setVisibility(View.GONE);
            }
        });

        View.OnClickListener largeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FabViewsComponent.this.changeListImagesSize(EventSizeChanged.SIZE_LARGE);
            }
        };

        fab_large.setOnClickListener(largeClickListener);
        large_layout.setOnClickListener(largeClickListener);

        View.OnClickListener mediumClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FabViewsComponent.this.changeListImagesSize(EventSizeChanged.SIZE_MEDIUM);
            }
        };

        fab_medium.setOnClickListener(mediumClickListener);
        medium_layout.setOnClickListener(mediumClickListener);

        View.OnClickListener smallClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FabViewsComponent.this.changeListImagesSize(EventSizeChanged.SIZE_SMALL);
            }
        };

        fab_small.setOnClickListener(smallClickListener);
        small_layout.setOnClickListener(smallClickListener);

    }

    @Override
    public void pauseComponent() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void resumeComponent() {
         // Registration follows the host's resume and pause, so onEvent only runs between those
         // two calls.
         EventBus.getDefault().register(this);
    }

    /**
     * The panel is hidden for any value. For a known size the change is posted and that size's
     * icon shown; for example, SIZE_MEDIUM posts EventSizeChanged(SIZE_MEDIUM) and sets the medium
     * icon. Any other value only hides the panel.
     */
    private void changeListImagesSize(int size) {

        rl_fab.setVisibility(View.GONE);
        switch (size){
            case EventSizeChanged.SIZE_SMALL: { // small images
                EventBus.getDefault().post(new EventSizeChanged(size));
                fab_change_images_size.setImageResource(R.drawable.ic_fab_small_green);
                break;
            }
            case EventSizeChanged.SIZE_MEDIUM: { // medium images
                EventBus.getDefault().post(new EventSizeChanged(size));
                fab_change_images_size.setImageResource(R.drawable.ic_fab_medium_green);
                break;
            }
            case EventSizeChanged.SIZE_LARGE: { // large images
                EventBus.getDefault().post(new EventSizeChanged(size));
                fab_change_images_size.setImageResource(R.drawable.ic_fab_large_green);
                break;
            }
        }
    }

    @Override
    public void destroyComponent() {
        // Releases the views bound in initComponent; because the fields are null afterwards, this
        // must follow pauseComponent so that no event reaches onEvent.
        ButterKnife.unbind(this);
    }

    @Subscribe
    public void onEvent(EventSizeChangedUpdateFavIcon size) {
        Logger.d(TAG, "onEvent(EventSizeChangedUpdateFavIcon) " + size.toString());
        switch (size.getSize()){
            case EventSizeChangedUpdateFavIcon.SIZE_SMALL: { // small images
                fab_change_images_size.setImageResource(R.drawable.ic_fab_small_green);
                break;
            }
            case EventSizeChangedUpdateFavIcon.SIZE_MEDIUM: { // medium images
                fab_change_images_size.setImageResource(R.drawable.ic_fab_medium_green);
                break;
            }
            case EventSizeChangedUpdateFavIcon.SIZE_LARGE: { // large images
                fab_change_images_size.setImageResource(R.drawable.ic_fab_large_green);
                break;
            }
        }
    }

    /**
     * The host calls this on every page change, so an open options panel does not stay open on
     * another tab.
     */
    public void hideFabOptions() {
        rl_fab.setVisibility(View.GONE);
    }
}
