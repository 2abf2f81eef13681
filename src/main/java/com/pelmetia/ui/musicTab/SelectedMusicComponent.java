/*
 * Shows the song stored as the user's selected song in SessionManager, or a no-audio label when
 * there is none. initComponent binds the views, registers with EventBus and draws the current
 * state; after that, each EventUIAudioSelectionChanged rereads SessionManager and calls show or
 * hide. The delete button clears the selection, posts the selection and GL audio-changed events,
 * and tells MainActivity to stop the preview. destroyComponent undoes the binding and the
 * registration, so it has to follow initComponent.
 */
package com.pelmetia.ui.musicTab;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelmetia.R;
import com.pelmetia.data.entities.Song;
import com.pelmetia.events.EventRefreshGLEngine;
import com.pelmetia.events.EventUIAudioSelectionChanged;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.ui.BaseComponent;
import com.pelmetia.ui.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.DelayedClickListener;
import utils.ImageLoaderHelper;
import utils.Logger;

public class SelectedMusicComponent extends BaseComponent {

    private static final String TAG = SelectedMusicComponent.class.getSimpleName();

    @Bind(R.id.rl_container_extra)
    protected RelativeLayout rl_container_extra;

    @Bind(R.id.txt_title)
    protected TextView txt_title;

    @Bind(R.id.img_thumbnail)
    protected ImageView img_thumbnail;

    @Bind(R.id.img_audio_bars)
    protected ImageView img_audio_bars;

    /**
     * These three views are found through activity.findViewById rather than rootView, so they can
     * sit outside the component's root view.
     */
    protected ImageView img_image_delete;

    protected ViewGroup vg_selected_music_container;
    private LinearLayout ll_no_audio_labels_container; // no audio text and icon here

    @Override
    public void initComponent(final Activity activity, View rootView) {

        ButterKnife.bind(this, rootView);

        EventBus.getDefault().register(this);

        this.img_image_delete = activity.findViewById(R.id.img_image_delete);
        this.vg_selected_music_container = activity.findViewById(R.id.vg_selected_music_container);
        this.ll_no_audio_labels_container = activity.findViewById(R.id.ll_no_audio_labels_container);


        // The extra panel is hidden here, and show never makes it visible again.
        rl_container_extra.setVisibility(View.GONE);

        // hide runs first, so when no song is already selected the no-audio label stays showing.
        hide();


        Song songAlreadySavedAsSelected = SessionManager.getINSTANCE().getUserSelectedSong();

        if (songAlreadySavedAsSelected != null) {
            show(songAlreadySavedAsSelected);
        }


        img_image_delete.setOnClickListener(new View.OnClickListener() {

            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();

            @Override
            public void onClick(View v) {
                if (!delayedClickHandler.isSafe()) {
                    return;
                }

                // The selection state lives in SessionManager, so clearing it there and posting
                // the event is what makes this component and any other subscribers update.
                SessionManager.getINSTANCE().setUserSelectedSong(null);

                EventBus.getDefault().post(new EventUIAudioSelectionChanged());
                EventBus.getDefault().post(EventRefreshGLEngine.getAudioChanged());

                ((MainActivity) activity).clearAudioSelectionStopAudioPreview();
            }
        });
    }

    private void hide() {

        vg_selected_music_container.setVisibility(View.GONE);
        ll_no_audio_labels_container.setVisibility(View.VISIBLE);
        img_image_delete.setVisibility(View.GONE);
    }

    private void show(Song song) {

        vg_selected_music_container.setVisibility(View.VISIBLE);
        ll_no_audio_labels_container.setVisibility(View.GONE);
        img_image_delete.setVisibility(View.VISIBLE);

        txt_title.setText(song.getSongTitle() + " " + song.getSongArtist());

        ImageLoaderHelper.startAnimation(img_audio_bars);


        String thumbnailPath = song.getThumbnailLocalSavePath();
        if (thumbnailPath != null && thumbnailPath.length() > 0) {
            ImageLoaderHelper.loadThumbnailImageNoSpinAnimation(img_thumbnail, thumbnailPath);
        } else {
            // A null or empty thumbnail path falls back to the placeholder drawable.
            ImageLoaderHelper.loadResource(img_thumbnail, R.drawable.dummy_missing_image);
        }

    }

    @Override
    public void destroyComponent() {

        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventUIAudioSelectionChanged event) {

        Logger.d(TAG, "onEvent(EventAudioSelectionChanged) " + event.toString());

        // The event carries no data, so the current selection is read back from SessionManager.
        Song selectedSong = SessionManager.getINSTANCE().getUserSelectedSong();

        if (selectedSong != null) {
            show(selectedSong);
        } else {
            hide();
        }
    }
}
