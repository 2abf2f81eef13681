/*
 * Hosts a tabbed photo picker: the first tab shows local moments, and one further tab per
 * activated online service is added once the service list arrives. Preselected paths come in
 * through the launching intent and are handed to every tab by the pager adapter. When the user
 * confirms with at least three photos, the selection from all tabs goes back as a String array
 * result; back and toolbar navigation cancel instead. A count label is rebuilt whenever an
 * EventUpdateCountOfSelectedImages arrives between resume and pause, and a FabViewsComponent
 * follows the activity lifecycle and is collapsed on every page change.
 */
package com.pelmetia.ui.pickPhotos;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelmetia.R;
import com.pelmetia.events.EventUpdateCountOfSelectedImages;
import com.pelmetia.logic.RestLibManager;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.logic.imageOperations.ImageOperationManager;
import com.pelmetia.ui.BaseActivity;
import com.pelmetia.ui.pickPhotos.tabs.PickPhotosMomentsFragment;
import com.pelmetia.ui.pickPhotos.tabs.PickPhotosOnlineFileFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.DelayedClickListener;
import utils.Logger;
import utils.PlatformUtils;

public class PickPhotosActivity extends BaseActivity {

    private static final String TAG = PickPhotosActivity.class.getSimpleName();

    /**
     * Intent keys: the input key holds a String array of preselected paths, and the output key
     * holds the paths selected in all tabs, moments and online alike.
     */
    public static String KEY_INPUT_SELECTED_IMAGES = "KEY_INPUT_SELECTED_IMAGES";
    public static String KEY_OUTPUT_SELECTED_IMAGES_FROM_MOMENTS = "KEY_OUTPUT_SELECTED_IMAGES_FROM_MOMENTS";

    @Bind(R.id.tb_pick_photos)
    protected Toolbar tb_pick_photos;
    @Bind(R.id.tab_layout)
    protected TabLayout tab_layout;
    @Bind(R.id.vp_tabs)
    protected ViewPager vp_tabs;
    @Bind(R.id.fl_progress)
    protected ViewGroup progressView;
    @Bind(R.id.fl_fab_container)
    protected FrameLayout fl_fab_container;

    @Bind(R.id.txt_clear)
    protected TextView txt_clear;
    @Bind(R.id.img_ok)
    protected ImageView img_ok;
    @Bind(R.id.txt_count_selected)
    protected TextView txt_count_selected;

    /**
     * Found inside the custom toolbar view added in init; tapping it confirms the selection, as
     * img_ok does.
     */
    private ImageView iv_create_album;

    private PickPhotosPagerAdapter vpAdapter;

    private FabViewsComponent fabViewsComponent;

    /**
     * Bound to the main Looper, so the delayed count event is posted from the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Asks, through the bus, for a recount of selected images; it is scheduled only through
     * resetCountWithDelay, so bursts of requests collapse into one.
     */
    private Runnable delayCountWorker = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new EventUpdateCountOfSelectedImages());
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.pick_photos_activity;
    }

    @Override
    protected void init() {
        super.init();
        ButterKnife.bind(this);
        // The label starts at zero; the real count comes from the delayed event scheduled at the
        // end of setupViewPagerAndTabs.
        txt_count_selected.setText( 0 + " " +  PlatformUtils.getString(R.string.photos_selected));
        setSupportActionBar(tb_pick_photos);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tb_pick_photos.setNavigationIcon(R.drawable.ic_back);

        // setListeners looks up iv_create_album inside this view, so it can only run after init
        // has added the view.
        View view = LayoutInflater.from(this).inflate(R.layout.pick_photos_tool_bar, null);
        tb_pick_photos.addView(view);

        // The page listener registered inside this call uses fabViewsComponent, which is created
        // on the next line, so no page selection may be triggered before that line runs.
        setupViewPagerAndTabs();
        fabViewsComponent = new FabViewsComponent();
        fabViewsComponent.initComponent(this, fl_fab_container);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        iv_create_album = tb_pick_photos.findViewById(R.id.iv_create_album);
        iv_create_album.setOnClickListener(new View.OnClickListener(){
            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();
            @Override
            public void onClick(View v) {
                if (!delayedClickHandler.isSafe()) return; // to prevent double click
                tryRespondWithOk();
            }
        });

        tb_pick_photos.setNavigationOnClickListener(new View.OnClickListener() {
            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();
            @Override
            public void onClick(View v) {
                if (!delayedClickHandler.isSafe()) return; // to prevent double click
                respondWithCancel();
            }
        });

        txt_clear.setOnClickListener(new View.OnClickListener() {
            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();
            @Override
            public void onClick(View v) {
                if (!delayedClickHandler.isSafe()) return; // to prevent double click

                ((PickPhotosMomentsFragment)vpAdapter.getItem(PickPhotosPagerAdapter.MOMENTS_TAB_IDX)).clearSelectedImages();

                // Index 0 is the moments tab and every later index is an online tab; these casts
                // depend on that order in the adapter. The label is then reset to zero directly,
                // without waiting for a count event.
                for (int i = 1; i < vpAdapter.getCount(); i++){
                    ((PickPhotosOnlineFileFragment)vpAdapter.getItem(i)).clearSelectedImages();
                }

                txt_count_selected.setText(0 + " " + PlatformUtils.getString(R.string.photos_selected));
            }
        });

        img_ok.setOnClickListener(new View.OnClickListener() {
            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();
            @Override
            public void onClick(View v) {
                if (!delayedClickHandler.isSafe()) return; // to prevent double click
                tryRespondWithOk();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back button gives the same cancelled result as toolbar navigation.
        respondWithCancel();
    }

    private void respondWithCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void tryRespondWithOk() {

        // Paths are appended as-is, moments first and then each online tab in index order. For
        // example, 2 from moments and 1 from an online tab make 3, which passes; 2 in total shows
        // the toast and keeps the activity open.
        List<String> selectedImagePaths = new ArrayList<>();

        PickPhotosMomentsFragment momentsFragment = (PickPhotosMomentsFragment) vpAdapter.getItem(PickPhotosPagerAdapter.MOMENTS_TAB_IDX);
        List<String> selectedPathsFromMoments = momentsFragment.getOutputSelectedImages();

        selectedImagePaths.addAll(selectedPathsFromMoments);


        for ( int i = 1; i < vpAdapter.getCount(); i++){
            PickPhotosOnlineFileFragment onlineFileFragment = (PickPhotosOnlineFileFragment) vpAdapter.getItem(i);
            List<String> selectedPathsFromOnlineFileTabs = onlineFileFragment.getOutputSelectedImages();
            selectedImagePaths.addAll(selectedPathsFromOnlineFileTabs);
        }


        if (selectedImagePaths.size() < 3){
            PlatformUtils.showToast("You need to select at least 3 photos", true);
            return;
        }

        Intent data = new Intent();

        // The array is sized to the list, so toArray fills it and returns the same array.
        String[] selectedImagePathsArray = selectedImagePaths.toArray(new String[selectedImagePaths.size()]);

        data.putExtra(KEY_OUTPUT_SELECTED_IMAGES_FROM_MOMENTS, selectedImagePathsArray);

        setResult(RESULT_OK, data);
        finish();

    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
    }

    private void setupViewPagerAndTabs() {

        // If the extras are null or lack the key, the selection starts empty. The Arrays.asList
        // view is copied into an ArrayList so the list shared with the tabs can grow.
        final Bundle inputArguments = this.getIntent().getExtras();
        String[] inputSelectedImagePaths = inputArguments != null && inputArguments.containsKey(KEY_INPUT_SELECTED_IMAGES) ? inputArguments.getStringArray(KEY_INPUT_SELECTED_IMAGES) : new String[0];
        List<String> inputSelectedImagePathsAsList = new ArrayList<String>(Arrays.asList(inputSelectedImagePaths));


        vpAdapter = new PickPhotosPagerAdapter(getFragmentManager(), inputSelectedImagePathsAsList);
        // Keeps up to three pages on each side of the current one alive, so tab fragments keep
        // their state while off screen.
        vp_tabs.setOffscreenPageLimit(3);
        vp_tabs.setAdapter(vpAdapter);
        tab_layout.setupWithViewPager(vp_tabs);
        // One online tab per activated cloud service, after the moments tab.
        SessionManager.getINSTANCE().getRestLibManager().getActivatedServices(new RestLibManager.ActivatedServicesListener() {
            @Override
            public void onReceivedActivatedServices(List<RestLibManager.ActivatedService> activatedServices) {
                // Tabs are appended in the order the services arrive, so tab i (from 1) belongs to
                // service i-1 in the list.
                List<Fragment> onlineFileTabs = new ArrayList<>();
                for (RestLibManager.ActivatedService service : activatedServices) {
                    PickPhotosOnlineFileFragment onlineFileFragment = new PickPhotosOnlineFileFragment();
                    onlineFileFragment.setService(service);
                    onlineFileTabs.add(onlineFileFragment);
                }
                vpAdapter.addOnlineFileTabs(onlineFileTabs);
            }
        });
        vp_tabs.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                fabViewsComponent.hideFabOptions();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Schedules the first count refresh 750 ms after setup, once the tabs have their input.
        resetCountWithDelay();
    }

    private void resetCountWithDelay() {
        // Any pending refresh is cancelled before a new one is scheduled, so several calls within
        // 750 ms produce a single event.
        handler.removeCallbacks(delayCountWorker);
        handler.postDelayed(delayCountWorker, 750);
    }

    @Override
    protected void onResumeSafe() {
        fabViewsComponent.resumeComponent();
        // Registration is undone in onPauseSafe, so count events are only handled while the
        // activity is in the foreground.
        EventBus.getDefault().register(this);

        ImageOperationManager.getINSTANCE().updateCachedInfoAsync();
    }

    @Override
    protected void onPauseSafe() {
        fabViewsComponent.pauseComponent();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroySafe() {
        super.onDestroySafe();
        fabViewsComponent.destroyComponent();
    }

    @Subscribe
    public void onEvent(EventUpdateCountOfSelectedImages eventUpdateCountOfSelectedImages) {
        // Rebuilds the total from every tab rather than tracking changes, using the same index
        // layout as tryRespondWithOk; for example, 3 from moments plus 2 from one online tab shows
        // 5.
        Logger.d(TAG, "onEvent(EventUpdateCountOfSelectedImages) " + eventUpdateCountOfSelectedImages.toString());

        int selectionCount = 0;

        PickPhotosMomentsFragment momentsFragment = (PickPhotosMomentsFragment) vpAdapter.getItem(PickPhotosPagerAdapter.MOMENTS_TAB_IDX);
        List<String> selectedPathsFromMoments = momentsFragment.getOutputSelectedImages();
        selectionCount += selectedPathsFromMoments.size();

        for ( int i = 1; i < vpAdapter.getCount(); i++){
            PickPhotosOnlineFileFragment onlineFileFragment = (PickPhotosOnlineFileFragment) vpAdapter.getItem(i);
            List<String> selectedPathsFromOnlineFileTabs = onlineFileFragment.getOutputSelectedImages();
            selectionCount += selectedPathsFromOnlineFileTabs.size();
        }

        txt_count_selected.setText(String.valueOf(selectionCount) + " " + PlatformUtils.getString(R.string.photos_selected));
    }

}
