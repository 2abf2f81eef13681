/*
 * Shows the moments tab of the photo picker: a zoomable list built from cached moments in the
 * database, whose checked items are read back as image paths. The fragment listens on the EventBus
 * only between resume and pause. It turns size events into zoom changes, and moments-recalculation
 * events into a progress indicator and a new-items label. init builds the layout manager, zoom
 * detector, fling listener and adapter in that order. setInputSelectedImages has to be called
 * before init for the preselection to reach the adapter. Tapping the new-items label rebuilds the
 * adapter from fresh database rows and keeps the current selection.
 */
package com.pelmetia.ui.pickPhotos.tabs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmetia.R;
import com.pelmetia.data.entities.CachedInfoOnMedia;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.events.EventMomentsCalculationFinished;
import com.pelmetia.events.EventSizeChanged;
import com.pelmetia.events.EventSizeChangedUpdateFavIcon;
import com.pelmetia.events.EventUpdateCountOfSelectedImages;
import com.pelmetia.ui.BaseFragment;
import com.pelmetia.ui.pickPhotos.IPickPhotoFragment;
import com.pelmetia.ui.pickPhotos.tabs.adapters.PauseOnFastFlingListener;
import com.pelmetia.ui.pickPhotos.tabs.adapters.PickPhotosMomentsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import thirdParty.zoomRecyclerView.ZoomRecyclerView;
import thirdParty.zoomRecyclerView.layout.HeaderLinearLayoutManager;
import thirdParty.zoomRecyclerView.zoom.ZoomInDetector;

import utils.DelayedClickListener;
import utils.Logger;
import utils.PlatformUtils;

public class PickPhotosMomentsFragment extends BaseFragment implements IPickPhotoFragment
{
    private static final String TAG = PickPhotosMomentsFragment.class.getSimpleName();

    protected ZoomRecyclerView rv_pick_photos;
    protected TextView txt_new_items;
    protected LinearLayout ll_progress_container;
    /**
     * A new instance replaces this one each time the new-items label is tapped.
     * getOutputSelectedImages and clearSelectedImages always work on whichever adapter is current.
     */
    private PickPhotosMomentsAdapter pickPhotosMomentsAdapter;
    /**
     * Shared with every adapter this fragment builds. onDestroySafe sets it to true so those
     * adapters can read that the fragment is gone.
     */
    private AtomicBoolean fragmentDestroyed = new AtomicBoolean(false);
    private HeaderLinearLayoutManager linearLayoutManager;
    private PauseOnFastFlingListener pauseOnFastFlingListener;
    private HeaderLinearLayoutManager.ChangeZoomListener changeZoomListener;
    /**
     * True until the first moments-calculation event arrives. While true, a resume shows no
     * progress indicator, and that first event changes nothing on screen.
     */
    private boolean firstLoad = true;
    /**
     * Preselected image list handed to the adapter created in init. It is null if
     * setInputSelectedImages was not called first.
     */
    private List<String> inputSelectedImages;

    @Override
    public String toString()
    {
        // Returns the localized moments tab label, not a debugging description.
        return PlatformUtils.getString(R.string.tab_moments);
    }

    @Override
    public void onPauseSafe()
    {
        // Paired with register in onResumeSafe. EventBus rejects a second register of the same
        // subscriber, so the two calls must stay balanced.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResumeSafe()
    {
        EventBus.getDefault().register(this);

        // After the first load, each resume shows the progress container until the next
        // EventMomentsCalculationFinished hides it. Any new-items label left over from before is
        // hidden.
        if(!firstLoad)
        {
            ll_progress_container.setVisibility(View.VISIBLE);
        }
        txt_new_items.setVisibility(View.GONE);
    }

    @Override
    public void onDestroySafe()
    {
        super.onDestroySafe();
        fragmentDestroyed.set(true);
    }

    @Subscribe
    public void onEvent(EventSizeChanged event)
    {
        Logger.d(TAG, "onEvent(EventSizeChanged) " + event.toString());

        // Small, medium and large map to zoom X1, X2 and X3, and only the large size turns the
        // fling listener off. Any other size value is ignored.
        int size = event.getSize();
        switch (size)
        {
            case EventSizeChanged.SIZE_SMALL:
                removeGesture(false);
                linearLayoutManager.changeZoom(HeaderLinearLayoutManager.Zoom.X1);
                break;

            case EventSizeChanged.SIZE_MEDIUM:
                removeGesture(false);
                linearLayoutManager.changeZoom(HeaderLinearLayoutManager.Zoom.X2);
                break;

            case EventSizeChanged.SIZE_LARGE:
                removeGesture(true);
                linearLayoutManager.changeZoom(HeaderLinearLayoutManager.Zoom.X3);
                break;
        }
    }

    @Override
    protected void init()
    {
        super.init();

        // Must run before any bound view is used below, because it fills rv_pick_photos and the
        // other view fields.
        ButterKnife.bind(this, inflatedView);

        changeZoomListener = new HeaderLinearLayoutManager.ChangeZoomListener()
        {
            @Override
            public void onChangeZoom(HeaderLinearLayoutManager.Zoom zoom)
            {
                // Posts the zoom reached by a gesture as the enum position of that zoom, for the
                // favourite-icon update.
                EventBus.getDefault().post(new EventSizeChangedUpdateFavIcon(zoom.ordinal()));

                // Same rule as for size events: X3 drops the fling listener, and any other zoom
                // restores it.
                switch (zoom)
                {
                    default:
                        removeGesture(false);
                        break;

                    case X3:
                        removeGesture(true);
                        break;
                }
            }
        };

        // Starts at X1, the zoom that matches the small size.
        linearLayoutManager = new HeaderLinearLayoutManager(HeaderLinearLayoutManager.Zoom.X1);
        rv_pick_photos.setLayoutManager(linearLayoutManager);

        // The detector and the list share one layout manager, and the zoom listener is set on that
        // manager on the next line.
        rv_pick_photos.setZoomInDetector(ZoomInDetector.newInstance(activity, linearLayoutManager));
        linearLayoutManager.setChangeZoomListener(changeZoomListener);

        pauseOnFastFlingListener = new PauseOnFastFlingListener(rv_pick_photos, true, true);
        rv_pick_photos.addOnScrollListener(pauseOnFastFlingListener);

        // Every cached moment from the DAO goes into the adapter, together with the shared
        // destroyed flag and the preselected paths.
        pickPhotosMomentsAdapter = new PickPhotosMomentsAdapter(getActivity(), DaoFactory.get().getCachedMomentDao().findAll(), fragmentDestroyed, inputSelectedImages);
        rv_pick_photos.setAdapter(pickPhotosMomentsAdapter);
    }

    @Override
    protected void setListeners()
    {
        super.setListeners();
        txt_new_items.setOnClickListener(new View.OnClickListener()
        {
            // One guard per listener instance, so a tap is dropped whenever isSafe reports false,
            // as happens with rapid repeats.
            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();

            @Override
            public void onClick(View v)
            {
                if(!delayedClickHandler.isSafe())
                {
                    return;
                }

                hideNewItemsBubble();
                // The new adapter takes the raw selection from the old one, so checked items
                // survive the reload of database rows.
                pickPhotosMomentsAdapter = new PickPhotosMomentsAdapter(getActivity(), DaoFactory.get().getCachedMomentDao().findAll(),
                        fragmentDestroyed, pickPhotosMomentsAdapter.getSelectedImagesRaw());
                rv_pick_photos.setAdapter(pickPhotosMomentsAdapter);
                // Scrolls to the top so the refreshed list is shown from its first item.
                rv_pick_photos.scrollToPosition(0);

                // Asks listeners to recount, since the selection now lives in a new adapter.
                EventBus.getDefault().post(new EventUpdateCountOfSelectedImages());
            }
        });
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.pick_photos_moments_tab_fragment;
    }

    public void removeGesture(boolean remove)
    {
        if (!remove)
        {
            // Removed first, so repeated calls keep a single copy of the listener.
            rv_pick_photos.removeOnScrollListener(pauseOnFastFlingListener);
            rv_pick_photos.addOnScrollListener(pauseOnFastFlingListener);
        }
        else
        {
            rv_pick_photos.removeOnScrollListener(pauseOnFastFlingListener);
            // Clears every scroll listener on the list, not only the fling one, and then adds an
            // empty listener that does nothing.
            rv_pick_photos.clearOnScrollListeners();
            rv_pick_photos.addOnScrollListener(new RecyclerView.OnScrollListener() { });
        }
    }

    @Override
    public void setInputSelectedImages(List<String> inputSelectedImages)
    {
        this.inputSelectedImages = inputSelectedImages;
    }

    @Override
    public List<String> getOutputSelectedImages()
    {
        List<String> outputSelectedImages = new ArrayList<>();
        // Builds a new list on each call, with one path per selected item, in the order
        // getSelectedImages returns them.
        for(CachedInfoOnMedia cachedInfoOnMedia : pickPhotosMomentsAdapter.getSelectedImages())
        {
            outputSelectedImages.add(cachedInfoOnMedia.getImagePath());
        }
        return outputSelectedImages;
    }

    @Override
    public void clearSelectedImages()
    {
        pickPhotosMomentsAdapter.resetChecks();
        // resetChecks alone does not redraw. The notify makes the visible rows drop their checks.
        pickPhotosMomentsAdapter.notifyDataSetChanged();
    }

    private void showNewItemsBubble()
    {
        Animation animShowNewItems = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_show_new_items);

        txt_new_items.setVisibility(View.VISIBLE);
        // The label and the progress indicator are not shown together here: showing the label
        // hides the progress.
        ll_progress_container.setVisibility(View.GONE);

        txt_new_items.startAnimation(animShowNewItems);
    }

    private void hideNewItemsBubble()
    {
        Animation animHideNewItems = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_hide_new_items);
        animHideNewItems.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Visibility changes to GONE only when the animation ends, so the hide animation
                // stays visible while it runs.
                txt_new_items.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        txt_new_items.startAnimation(animHideNewItems);
    }

    @Subscribe
    public void onEvent(EventMomentsCalculationFinished event)
    {
        Logger.d(TAG, "onEvent(EventMomentsChanged) " + event.toString());

        // The first event only clears firstLoad. Each later event hides the progress shown by
        // onResumeSafe and, when momentsChanged is set, shows the new-items label.
        if(!firstLoad)
        {
            if (event.momentsChanged)
            {
                showNewItemsBubble();
            }
            ll_progress_container.setVisibility(View.GONE);
        }

        firstLoad = false;
    }
}
