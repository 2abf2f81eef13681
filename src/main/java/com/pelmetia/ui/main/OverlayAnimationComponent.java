/*
 * Runs the overlay indicators on the main screen. These are a small audio-bars icon, a cheetah
 * indicator switched by events, fading theme and filter labels, and a "no images" text that opens
 * the photo picker. initComponent binds the views and registers both a volume-change broadcast
 * receiver and an EventBus subscription. destroyComponent undoes both registrations, so every
 * initComponent needs exactly one matching destroyComponent. The audio icon is worked out again on
 * resume, on each EventRefreshGLEngine and on every volume broadcast. isEnabled reports false
 * while the cheetah indicator is showing.
 */
package com.pelmetia.ui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelmetia.R;
import com.pelmetia.events.EventRefreshGLEngine;
import com.pelmetia.events.EventShowOverlayAnimation;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.ui.BaseComponent;
import com.pelmetia.ui.pickPhotos.PickPhotosActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.DelayedClickListener;
import utils.ImageLoaderHelper;
import utils.Logger;

public class OverlayAnimationComponent extends BaseComponent{

    private static final String TAG = OverlayAnimationComponent.class.getSimpleName();
    /**
     * The same receiver instance has to be kept so that destroyComponent can unregister it.
     */
    private VolumeReceiver volReceiver;
    /**
     * Set in initComponent. Service lookups, animation loading and starting the picker all depend
     * on it, so they must not run before initComponent.
     */
    private Activity activity;

    @Bind(R.id.img_audio_bars_small)
    protected ImageView img_audio_bars_small;

    @Bind(R.id.img_smaller_cheetah)
    protected ImageView img_smaller_cheetah;

    @Bind(R.id.img_theme_change)
    protected ImageView img_theme_change;

    @Bind(R.id.img_filter_change)
    protected ImageView img_filter_change;

    @Bind(R.id.txt_theme_name_change)
    protected TextView txt_theme_name_change;

    @Bind(R.id.txt_filter_name_change)
    protected TextView txt_filter_name_change;

    @Bind(R.id.txt_no_images)
    protected TextView txt_no_images;

    @Bind(R.id.rl_overlay_animation_container)
    protected RelativeLayout rl_overlay_animation_container;



    @Override
    public void initComponent(Activity activity, View view) {
        // The @Bind fields stay null until this call, so it has to come before any view access
        // below.
        ButterKnife.bind(this, view);

        this.activity = activity;
        // The audio icon starts hidden until resumeComponent decides whether it should show.
        img_audio_bars_small.setVisibility(View.INVISIBLE);
        img_smaller_cheetah.setVisibility(View.GONE);

        volReceiver = new VolumeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Volume broadcasts arrive for every stream, and each one triggers a recheck of the music
        // stream.
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        activity.registerReceiver(volReceiver, intentFilter);

        // Registering subscribes both onEvent methods. Greenrobot EventBus rejects a second
        // registration of the same object, so initComponent must not run twice without
        // destroyComponent in between.
        EventBus.getDefault().register(this);

        txt_no_images.setOnClickListener(new View.OnClickListener() {
            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();
            @Override
            public void onClick(View v) {
                if(!delayedClickHandler.isSafe())
                    return;
                Intent intent = new Intent(OverlayAnimationComponent.this.activity, PickPhotosActivity.class);
                // An empty array opens the picker with no images preselected.
                intent.putExtra(PickPhotosActivity.KEY_INPUT_SELECTED_IMAGES, new String[]{});
                // SmartSelectAnimationComponent's cancel button uses the same request code 1982,
                // so the activity handles both results the same way.
                OverlayAnimationComponent.this.activity.startActivityForResult(intent, 1982);
            }
        });

    }

    /**
     * Only VISIBLE counts as showing. INVISIBLE or GONE for the cheetah both give true.
     */
    public boolean isEnabled() {
        if(img_smaller_cheetah.getVisibility() == View.VISIBLE) {
            return false;
        }
        return true;
    }

    @Override
    public void resumeComponent() {
        // The frame animation is restarted on every resume, even if the next call then hides the
        // icon.
        ImageLoaderHelper.startAnimation(img_audio_bars_small);
        showORhideAudioAnimation();

    }

    @Override
    public void destroyComponent(){
        // Both of these undo registrations made in initComponent. Calling this without a prior
        // initComponent, or calling it twice, fails on unregistration.
        EventBus.getDefault().unregister(this);
        activity.unregisterReceiver(volReceiver);
    }

    /**
     * Show the audio bars icon only when an audio file is selected and the music volume is zero
     */
    private void showORhideAudioAnimation() {
        // The volume is read fresh from AudioManager on every call, not cached.
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        // For example, a selected song with music volume 0 shows the bars. A selected song at
        // volume 3 hides them. No selected song hides them at any volume.
        if(SessionManager.getINSTANCE().getUserSelectedSong() != null && currentVolume==0) {
            img_audio_bars_small.setVisibility(View.VISIBLE);
        } else {
            img_audio_bars_small.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onEvent(EventRefreshGLEngine event) {
        Logger.d(TAG, "onEvent(EventRefreshGLEngine) "+event.toString());
        showORhideAudioAnimation();
    }


    /**
     * This is an inner class, so onReceive can call the outer showORhideAudioAnimation directly.
     */
    private class VolumeReceiver extends BroadcastReceiver {



        @Override
        public void onReceive(Context context, Intent intent) {

            int newVolume = (Integer) intent.getExtras().get("android.media.EXTRA_VOLUME_STREAM_VALUE");
            // The decision rereads the music stream volume itself, so a broadcast for any stream
            // gives the same result as a resume.
            showORhideAudioAnimation();


        }
    }


    @Subscribe
    public void onEvent(final EventShowOverlayAnimation event) {
        Logger.d(TAG, "onEvent(EventShowOverlayAnimation) "+event.toString());
        // The icon and the name label run separate animations started together. Each listener
        // shows its view at the start and makes it INVISIBLE at the end, so the view is only on
        // screen while its animation runs.
        if(event.showFilter) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_show_filter);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    img_filter_change.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    img_filter_change.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            img_filter_change.startAnimation(fadeInAnimation);

            Animation filterNameAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_show_filter_name);
            filterNameAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    txt_filter_name_change.setVisibility(View.VISIBLE);
                    // The name comes from the event captured by this final parameter and is
                    // applied only when the animation actually starts.
                    txt_filter_name_change.setText(event.filterName);

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txt_filter_name_change.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            txt_filter_name_change.startAnimation(filterNameAnimation);
        }


        // This check is separate from the filter one, so a single event can play the theme and
        // filter overlays at the same time.
        if(event.showTheme) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_show_theme);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    img_theme_change.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    img_theme_change.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            img_theme_change.startAnimation(fadeInAnimation);

            Animation themeNameAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_show_theme_name);
            themeNameAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    txt_theme_name_change.setVisibility(View.VISIBLE);
                    txt_theme_name_change.setText(event.themeName);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txt_theme_name_change.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            txt_theme_name_change.startAnimation(themeNameAnimation);
        }

        // showHideCheetah has three states. null leaves the cheetah as it is, true starts its
        // animation and shows it, and false removes it with GONE, which makes isEnabled true
        // again.
        if(event.showHideCheetah != null) {
            Logger.d(TAG, "onEvent() showHideCheetah = "+event.showHideCheetah);
            if(event.showHideCheetah) {
                ImageLoaderHelper.startAnimation(img_smaller_cheetah);
                img_smaller_cheetah.setVisibility(View.VISIBLE);
            } else {
                img_smaller_cheetah.setVisibility(View.GONE);
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden label takes no layout space.
     */
    public void onNoImagesSelected(boolean visible) {
        if(visible) {
            txt_no_images.setVisibility(View.VISIBLE);
        } else {
            txt_no_images.setVisibility(View.GONE);
        }
    }

}
