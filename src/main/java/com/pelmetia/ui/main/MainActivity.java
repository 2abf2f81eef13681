/*
 * Runs the main slideshow editing screen: a GL surface preview, a non-swipeable tab pager, and
 * buttons for new photos, saving and the library. User actions and picker results update the
 * SessionManager and are then posted as events on the default EventBus. This activity also
 * subscribes to those events and turns each EventRefreshGLEngine flag into calls on its
 * SlideshowManager. Going the other way, SlideshowManager callbacks are turned into
 * EventShowOverlayAnimation posts. BaseActivity's hooks set the order: init binds the views,
 * registers for events and builds the components and manager; setListeners wires the controls;
 * onDestroySafe tears these down and unregisters.
 */
package com.pelmetia.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evdavio.shengine.gen.EngineAudio;
import com.evdavio.shengine.gen.EngineMedia;
import com.evdavio.shengine.impl.audio.android.EngineAudioFactory;
import com.evdavio.shengine.impl.visuals.core.android.IDGenerator;
import com.pelmetia.Constants;
import com.pelmetia.R;
import com.pelmetia.data.entities.Song;
import com.pelmetia.data.entities.Watermark;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.events.EventNewSpotifySong;
import com.pelmetia.events.EventRefreshGLEngine;
import com.pelmetia.events.EventShowOverlayAnimation;
import com.pelmetia.events.EventUIAudioSelectionChanged;
import com.pelmetia.events.EventUIImageOrderChanged;
import com.pelmetia.events.EventUIImageSelectionChanged;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.logic.imageOperations.ImageOperationManager;
import com.pelmetia.logic.slideshow.ErrorHandler;
import com.pelmetia.logic.slideshow.SlideshowAction;
import com.pelmetia.logic.slideshow.SlideshowActionType;
import com.pelmetia.logic.slideshow.SlideshowListener;
import com.pelmetia.logic.slideshow.SlideshowManager;
import com.pelmetia.ui.BaseActivity;
import com.pelmetia.ui.library.LibraryActivity;
import com.pelmetia.ui.main.tabs.TabsPagerAdapter;
import com.pelmetia.ui.musicTab.MusicTabFragment;
import com.pelmetia.ui.pickPhotos.PickPhotosActivity;
import com.pelmetia.ui.saving.SavingActivity;
import com.pelmetia.ui.watermarks.InstantifyWatermarkUtils;
import com.pelmetia.ui.watermarks.WatermarkDialogFactory;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import thirdParty.OnSwipeTouchListener;

import utils.DelayedClickListener;
import utils.ImageLoaderHelper;
import utils.Logger;

public class MainActivity extends BaseActivity implements SurfaceHolder.Callback, SlideshowListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    @Bind(R.id.prl_gliview_container)
    protected ViewGroup glViewContainer;

    @Bind(R.id.glview)
    protected SurfaceView surfaceView;

    @Bind(R.id.vp_fragment_container)
    protected ViewPager vp_fragment_container;

    @Bind(R.id.rg_tabs)
    protected RadioGroup rg_tabs;

    @Bind(R.id.txt_new)
    protected TextView txt_new;

    @Bind(R.id.vg_cheetah_container)
    protected ViewGroup vg_cheetah_container;

    @Bind(R.id.img_bottom_container)
    protected ImageView img_bottom_container;

    @Bind(R.id.mrl_save_container)
    protected ViewGroup mrl_save_container;

    @Bind(R.id.mrl_library_container)
    protected ViewGroup mrl_library_container;

    @Bind(R.id.rl_overlay_animation_container)
    protected RelativeLayout rl_overlay_animation_container;

    /* Animation components*/
    private SmartSelectAnimationComponent smartSelectAnimationComponent;

    private OverlayAnimationComponent overlayAnimationComponent;

    /**
     * The single engine controller for this screen, created in init. Lifecycle, surface, swipe,
     * save and refresh-event handling all assume it is already non-null.
     */
    private SlideshowManager slideshowManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        super.init();
        // Binding must come first, because the lines below pass bound views such as
        // vg_cheetah_container and surfaceView to other objects.
        ButterKnife.bind(this);
        // Registration happens before any event can be posted from this screen, and is matched by
        // the unregister in onDestroySafe.
        EventBus.getDefault().register(this);

        smartSelectAnimationComponent = new SmartSelectAnimationComponent();
        smartSelectAnimationComponent.initComponent(this, vg_cheetah_container);
        overlayAnimationComponent = new OverlayAnimationComponent();
        overlayAnimationComponent.initComponent(this, rl_overlay_animation_container);

        // Surface callbacks forward to slideshowManager, so the manager must exist by the time
        // surfaceChanged arrives, not merely when the callback is added.
        surfaceView.getHolder().addCallback(this);

        slideshowManager = SlideshowManager.create();
    }

    public SlideshowManager getSlideshowManager() {
        return slideshowManager;
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        //Confirmation that user went through the welcome screens
        DaoFactory.get().getInternalConfigDao().saveInt("USER_PASSED_THROUGH_WELCOME_SCREENS_KEY", 1);

        // Setting up the adapter
        vp_fragment_container.setAdapter(new TabsPagerAdapter(getFragmentManager()));
        // A limit of 4 keeps the pages on either side of the current one alive, so tab fragments
        // keep their state when the user switches tabs.
        vp_fragment_container.setOffscreenPageLimit(4);
        // Returning true consumes every touch on the pager, which disables swiping. Pages change
        // only through the radio group listener in setListeners.
        vp_fragment_container.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        checkIfActivityStartedFromDeepLinkIntent();
    }

    /**
     * Reaches the music fragment through the pager's adapter by its fixed index. Both casts assume
     * the adapter is a TabsPagerAdapter and that the MUSIC_TAB_IDX page is a MusicTabFragment.
     */
    public void clearAudioSelectionStopAudioPreview() {
        final TabsPagerAdapter adapter = (TabsPagerAdapter) vp_fragment_container.getAdapter();
        MusicTabFragment musicTabFragment = (MusicTabFragment) adapter.getItem(TabsPagerAdapter.MUSIC_TAB_IDX);
        musicTabFragment.clearAudioSelectionStopAudioPreview();
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        rg_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if (checkedId == R.id.tab_images) {
                    vp_fragment_container.setCurrentItem(TabsPagerAdapter.IMAGES_TAB_IDX);
                } else if (checkedId == R.id.tab_music) {
                    vp_fragment_container.setCurrentItem(TabsPagerAdapter.MUSIC_TAB_IDX);
                } else {
                    vp_fragment_container.setCurrentItem(TabsPagerAdapter.SETTINGS_TAB_IDX);
                }

                // Runs on every tab change, including a switch to the music tab itself, so a
                // playing audio preview always stops when the tab changes.
                clearAudioSelectionStopAudioPreview();
            }
        });

        txt_new.setOnClickListener(new View.OnClickListener() {

            // This handler is created once per listener instance, so its isSafe check can throttle
            // repeated taps on this button.
            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();

            @Override
            public void onClick(final View v) {
                if (!delayedClickHandler.isSafe()) return;

                Intent intent = new Intent(MainActivity.this, PickPhotosActivity.class);
                // An empty array makes the photo picker start with nothing preselected.
                intent.putExtra(PickPhotosActivity.KEY_INPUT_SELECTED_IMAGES, new String[0]);
                // The request code must match the 1982 branch in onActivityResult, which reads the
                // picked images back.
                startActivityForResult(intent, 1982);
            }
        });

        // Swipe listener for the GL View
        surfaceView.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {

            @Override
            public void onSwipeRight() { //SWIPE RIGHT -> NEXT FILTER
                super.onSwipeRight();

                // Each of the four swipe directions is ignored unless the overlay component exists
                // and reports itself enabled.
                if (overlayAnimationComponent != null && overlayAnimationComponent.isEnabled()) {
                    slideshowManager.changeFilterNext();
                }
            }

            @Override
            public void onSwipeLeft() { //SWIPE LEFT -> PREVIOUS FILTER
                super.onSwipeLeft();

                if (overlayAnimationComponent != null && overlayAnimationComponent.isEnabled()) {
                    slideshowManager.changeFilterPrevious();
                }
            }

            @Override
            public void onSwipeTop() { //SWIPE TOP -> NEXT THEME
                super.onSwipeTop();

                if (overlayAnimationComponent != null && overlayAnimationComponent.isEnabled()) {
                    slideshowManager.changeThemeNext();
                }
            }

            @Override
            public void onSwipeBottom() { //SWIPE BOTTOM -> PREVIOUS THEME
                super.onSwipeBottom();

                if (overlayAnimationComponent != null && overlayAnimationComponent.isEnabled()) {
                    slideshowManager.changeThemePrevious();
                }
            }
        });

        mrl_save_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveSlideshow reports whether the current input is valid. The saving screen
                // opens only when it returns true; otherwise nothing happens here.
                boolean inputValid = slideshowManager.saveSlideshow();
                if (inputValid) {
                    Intent intent = new Intent(MainActivity.this, SavingActivity.class);
                    startActivity(intent);
                }
            }
        });

        mrl_library_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LibraryActivity.class);
                startActivity(intent);
            }
        });

        smartSelectAnimationComponent.setupListenersComponent();

        // Registers this activity for onSlideshowAction callbacks. It runs at the end of
        // setListeners, once the overlay component the callbacks rely on already exists.
        slideshowManager.addListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the session keeps its previous images,
        // watermark and song.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1982) {
                //Update the loaded images
                String[] loadedImageUris = data.getStringArrayExtra(PickPhotosActivity.KEY_OUTPUT_SELECTED_IMAGES_FROM_MOMENTS);
                // The picked URIs replace the session's image selection. The two posts that follow
                // first refresh the UI (handled in onEvent below), then reload the engine's media.
                SessionManager.getINSTANCE().updateUserSelectedImages(Arrays.asList(loadedImageUris));

                //Notify the UI that the user has selected images
                EventBus.getDefault().post(new EventUIImageSelectionChanged());
                EventBus.getDefault().post(EventRefreshGLEngine.getImagesChanged());
            } else if (requestCode == 1134) {
                // This result carries a watermark and, optionally, a song. Both extras are keyed
                // by these literal strings.
                Watermark selectedWatermark = (Watermark) data.getSerializableExtra("KEY_SELECTED_WATERMARK");
                SessionManager.getINSTANCE().setUserSelectedWatermark(selectedWatermark);

                Song selectedSong = (Song) data.getSerializableExtra("KEY_SELECTED_WATERMARK_AUDIO");
                // With a song, the session song is replaced and one combined audio-and-watermark
                // refresh is posted. Without one, only a watermark refresh is posted and the
                // current song stays.
                if (selectedSong != null) {
                    SessionManager.getINSTANCE().setUserSelectedSong(selectedSong);

                    EventBus.getDefault().post(new EventUIAudioSelectionChanged());
                    EventBus.getDefault().post(EventRefreshGLEngine.getAudioAndWatermerkChanged());
                } else {
                    EventBus.getDefault().post(EventRefreshGLEngine.getWatermarkChanged());
                }
            }
        }
    }

    @Subscribe
    public void onEvent(EventUIImageSelectionChanged eventUIImageSelectionChanged) {
        Logger.d(TAG, "onEvent(EventUIImageSelectionChanged) " + eventUIImageSelectionChanged.toString());
        // The first path of the effective selection supplies the blurred bottom background. It is
        // also stored as the session's background image.
        List<String> selectedImagesOrSmartselect = SessionManager.getINSTANCE().getUserSelectedImagesOrSmartselectOrLastMoment();
        if (selectedImagesOrSmartselect.size() > 0) {
            String image_path = selectedImagesOrSmartselect.get(0);
            SessionManager.getINSTANCE().setUserSelectedImageForBlurrBackground(image_path);
            // Paths containing either of these two host names are loaded through a separate
            // thumbnail loader. All other paths take the generic blurred loader.
            if (image_path.contains("orange.com")
                    || image_path.contains("orange.fr")) {
                ImageLoaderHelper.loadBlurredOrangeThumbnailImage(img_bottom_container, image_path);
            } else {
                ImageLoaderHelper.loadBlurredImage(img_bottom_container, image_path, true);
            }
        }
        // This runs even when the list is empty. The overlay component is always told whether any
        // images are available, while the background simply keeps its last image.
        overlayAnimationComponent.onNoImagesSelected(selectedImagesOrSmartselect.isEmpty());
    }

    @Subscribe
    public void onEvent(EventUIImageOrderChanged eventUIImageOrderChanged) {
        Logger.d(TAG, "onEvent(EventUIImageOrderChanged) " + eventUIImageOrderChanged.toString());
    }

    @Override
    protected void onPauseSafe() {
        slideshowManager.onActivityPause();

        wakeUnlockScreen();
    }

    @Override
    protected void onResumeSafe() {
        // FLAG_KEEP_SCREEN_ON is added here on every resume, before the manager resumes and the
        // overlay component resumes.
        wakelockScreen();

        slideshowManager.onActivityResume();

        overlayAnimationComponent.resumeComponent();
    }

    @Override
    protected void onDestroySafe() {
        slideshowManager.onActivityDestroyed();

        smartSelectAnimationComponent.destroyComponent();
        overlayAnimationComponent.destroyComponent();

        // Unregistering last means events posted during the teardown calls above can still reach
        // this activity's handlers.
        EventBus.getDefault().unregister(this);
    }

    protected void wakelockScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void wakeUnlockScreen() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d(TAG, "Surface created");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.d(TAG, "Surface changed");

        // Only surface size changes reach the manager; surfaceCreated just logs, so the manager
        // first learns of the surface here.
        slideshowManager.onSurfaceChanged(holder, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d(TAG, "Surface destroyed");

        slideshowManager.onSurfaceDestroyed();
    }

    @Subscribe
    public void onEvent(EventRefreshGLEngine eventRefreshGLEngine) {
        Logger.d(TAG, "onEvent(EventRefreshGLEngine) " + eventRefreshGLEngine.toString() + " this " + this.toString() + " " + this.hashCode());

        // When both flags are set, the separate audio and watermark branches below are skipped and
        // the combined branch at the end handles them. For example, watermarkChanged=true and
        // audioChanged=false runs only the watermark branch, while both true runs only the last
        // branch.
        boolean watermarkAndAudioChanged = eventRefreshGLEngine.watermarkChanged && eventRefreshGLEngine.audioChanged;

        // The branches run in a fixed order: images, audio, audio preview, watermark, then the
        // combined case. Several can fire for one event.
        if (eventRefreshGLEngine.imagesChanged) {
            Logger.d(TAG, "onEvent(EventRefreshGLEngine) loadMedias");
            slideshowManager.loadMedias();
        }

        if (eventRefreshGLEngine.audioChanged && !watermarkAndAudioChanged) {
            Song song = SessionManager.getINSTANCE().getUserSelectedSong();
            // No selected song means the audio is removed from the slideshow instead of being set.
            // Errors from setAudio are only logged.
            if (song != null) {
                Logger.d(TAG, "onEvent(EventRefreshGLEngine) setAudio");
                slideshowManager.setAudio(song, new ErrorHandler() {
                    @Override
                    public void onError(final String msg) {
                        Logger.d(TAG, msg);
                    }
                });
            } else {
                Logger.d(TAG, "onEvent(EventRefreshGLEngine) removeAudio");
                slideshowManager.removeAudio();
            }
        }

        // The preview is independent of the selected song: it uses the session's previewed song,
        // and clearing that song removes the preview.
        if (eventRefreshGLEngine.audioPreview) {
            Song song = SessionManager.getINSTANCE().getUserPreviewedSong();
            if (song != null) {
                EngineAudio engineAudio = EngineAudio.createWithFilePath(song.getAudioLocalSavePath());
                Logger.d(TAG, "onEvent(EventRefreshGLEngine) setAudioPreview");
                slideshowManager.setAudioPreview(engineAudio, new ErrorHandler() {
                    @Override
                    public void onError(final String msg) {
                        Logger.d(TAG, msg);
                    }
                });
            } else {
                Logger.d(TAG, "onEvent(EventRefreshGLEngine) removeAudioPreview");
                slideshowManager.removeAudioPreview();
            }
        }

        if (eventRefreshGLEngine.watermarkChanged && !watermarkAndAudioChanged) {
            Watermark watermark = SessionManager.getINSTANCE().getUserSelectedWatermark();
            // A null watermark and the NO_WATERMARK_ID placeholder are treated alike: both remove
            // the custom watermark.
            if (watermark != null && !watermark.getId().equals(Constants.NO_WATERMARK_ID)) {
                Logger.d(TAG, "onEvent(EventRefreshGLEngine) addCustomWatermark");
                slideshowManager.addCustomWatermark(EngineMedia.createImage(IDGenerator.get(), watermark.getSourceFileSavePath()));
            } else {
                Logger.d(TAG, "onEvent(EventRefreshGLEngine) removeCustomWatermark");
                slideshowManager.removeCustomWatermark();
            }
        }

        if (watermarkAndAudioChanged) {
            Watermark watermark = SessionManager.getINSTANCE().getUserSelectedWatermark();
            Song song = SessionManager.getINSTANCE().getUserSelectedSong();

            Logger.d(TAG, "onEvent(EventRefreshGLEngine) addCustomWatermarkWithAudio");
            // Watermark and song are handed to the manager in one call, built from the saved image
            // path and the song's local file and ID3 metadata.
            slideshowManager.addCustomWatermarkWithAudio(EngineMedia.createImage(IDGenerator.get(), watermark.getSourceFileSavePath()), EngineAudioFactory.createFrom(song.getAudioLocalSavePath(), song.getID3Metadata()));
        }
    }

    @Override
    public void onSlideshowAction(SlideshowActionType type, SlideshowAction action) {
        // Each action type is turned into an EventShowOverlayAnimation. Judging by the calls
        // below, the three-argument form takes a theme name, a filter name and a muted flag, with
        // only one of them set. Loading uses the single-argument form.
        if (type == SlideshowActionType.IS_LOADING) {
            // The value's runtime type depends on the action type: Boolean for loading and muted,
            // String for filter and theme names.
            boolean loading = (Boolean) action.getValue();
            EventBus.getDefault().post(new EventShowOverlayAnimation(Boolean.valueOf(loading)));
        } else if (type == SlideshowActionType.IS_MUTED_WITH_AUDIO) {
            boolean muted = (Boolean) action.getValue();
            if (muted) {
                EventBus.getDefault().post(new EventShowOverlayAnimation(null, null, Boolean.valueOf(true)));
            } else {
                EventBus.getDefault().post(new EventShowOverlayAnimation(null, null, Boolean.valueOf(false)));
            }
        } else if (type == SlideshowActionType.CHANGED_FILTER) {
            String filterName = (String) action.getValue();
            EventBus.getDefault().post(new EventShowOverlayAnimation(null, filterName, null));
        } else if (type == SlideshowActionType.CHANGED_THEME) {
            String themeName = (String) action.getValue();
            EventBus.getDefault().post(new EventShowOverlayAnimation(themeName, null, null));
        } else if (type == SlideshowActionType.NOT_ENOUGH_IMAGES) {
            // Too few images clears the session selection. The two posts then run the same path as
            // a fresh pick: the UI handler sees the new selection and the engine reloads its
            // media.
            overlayAnimationComponent.onNoImagesSelected(true);
            SessionManager.getINSTANCE().updateUserSelectedImages(null);
            EventBus.getDefault().post(new EventUIImageSelectionChanged());
            EventBus.getDefault().post(EventRefreshGLEngine.getImagesChanged());
        }
    }

    private void checkIfActivityStartedFromDeepLinkIntent() {
        if (getIntent().hasExtra("ARG_DEEPLINK_WATERMARK")) {
            // The smart-select component stays hidden while the add-watermark dialog is open, and
            // is shown again on either add or cancel.
            smartSelectAnimationComponent.setVisibility(false);

            final Watermark watermark = (Watermark) getIntent().getSerializableExtra("ARG_DEEPLINK_WATERMARK");
            final Song song = (Song) getIntent().getSerializableExtra("ARG_DEEPLINK_SONG");

            WatermarkDialogFactory.createAddWatermarkFromDeepLink(this, watermark,
                    new WatermarkDialogFactory.AddWatermarkFromDeepLinkListener() {
                        @Override
                        public void onAdd() {
                            Logger.d(TAG, "onAdd()");
                            //1. User confirms adding, so we transfer the files from temporary to definitive storage
                            InstantifyWatermarkUtils.moveWatermakFilesFromTemporary(watermark);
                            //2. Insert the watermark in db and make it the default one
                            DaoFactory.get().getWatermarkDao().save(watermark);
                            // The watermark becomes the session default only after its files are
                            // moved and it is saved, so the session points at stored data.
                            SessionManager.getINSTANCE().setUserSelectedWatermark(watermark);

                            // The song is optional. When present, it goes through the same move,
                            // save and select steps, and its id is announced with an event.
                            if (song != null) {
                                InstantifyWatermarkUtils.moveWatermakSpotifySongFilesFromTemporary(song);
                                DaoFactory.get().getSongDao().save(song);
                                SessionManager.getINSTANCE().setUserSelectedSong(song);

                                EventBus.getDefault().post(new EventNewSpotifySong(song.getId()));
                            }

                            smartSelectAnimationComponent.setVisibility(true);
                            // The flags are true for the watermark added and, second, whether a
                            // song came with it. The non-deep-link paths pass null instead.
                            smartSelectAnimationComponent.doActionComponent(new boolean[]{true, song != null});
                        }

                        @Override
                        public void onCancel() {
                            userCanceledDeepLinkImport();
                        }
                    }).show();
        } else {
            // Without a deep link the smart-select action starts at once, using the same null
            // argument as the cancel path.
            smartSelectAnimationComponent.doActionComponent(null);
        }
    }

    private void userCanceledDeepLinkImport() {
        // Cancelling starts an asynchronous image-operation update before the smart-select
        // component reappears and runs its default action.
        ImageOperationManager.getINSTANCE().updateAsync();

        smartSelectAnimationComponent.setVisibility(true);
        smartSelectAnimationComponent.doActionComponent(null);
    }
}
