/*
 * Shows the usable songs from the song DAO as a RecyclerView list in which at most one song is
 * previewed at a time, tracked by its id in idOfPlayingAudio. A tap on a row goes through
 * updateSelected, which stores the preview (or the final selection) in SessionManager, posts an
 * EventRefreshGLEngine and redraws the affected rows. EventBus events about new remote or Spotify
 * songs are debounced on a main-thread Handler before the list is appended to or reloaded from the
 * DAO.
 */
package com.pelmetia.ui.musicTab;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetia.R;
import com.pelmetia.data.entities.Song;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.events.EventNewRemoteSong;
import com.pelmetia.events.EventNewSpotifySong;
import com.pelmetia.events.EventRefreshGLEngine;
import com.pelmetia.events.EventUIAudioSelectionChanged;
import com.pelmetia.logic.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.DelayedClickListener;
import utils.ImageLoaderHelper;
import utils.Logger;

public class MusicTabRVAdapter extends RecyclerView.Adapter<MusicTabRVItemVH> {

    private static final String TAG = MusicTabRVAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    /**
     * Backing list for every position the adapter reports; the Spotify runnable replaces its
     * contents and the remote runnable only appends to it.
     */
    private List<Song> items;

    private RecyclerView rv_music;

    // the song being previewed; only ONE can play at a time.
    private String idOfPlayingAudio;

    public MusicTabRVAdapter(Context context, RecyclerView rv_music) {

        this.inflater = LayoutInflater.from(context);
        // Copied into a new ArrayList because the runnables below clear and append to items in
        // place.
        this.items = new ArrayList<>(DaoFactory.get().getSongDao().findAllUsable()); // tracks that prepared for playing.
        this.rv_music = rv_music;

        // EventBus holds its subscribers strongly, so onDestroyOfFragment must run or the adapter
        // stays alive and keeps receiving events.
        EventBus.getDefault().register(this);
    }


    // Create new views (invoked by the layout manager)
    @Override
    public MusicTabRVItemVH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.music_tab_item, viewGroup, false);

        return new MusicTabRVItemVH(view);
    }

    @Override
    public void onBindViewHolder(final MusicTabRVItemVH holder, final int position) {

        final Song song = items.get(position);

        {

            ImageLoaderHelper.loadThumbnailImageNoSpinAnimation(holder.img_thumbnail, song.getThumbnailLocalSavePath());

            ImageLoaderHelper.startAnimation(holder.img_spinner);

            // Only the first row shows a left margin, and every row shows a right one, so each gap
            // between rows is one margin wide and both outer edges get one.
            if (position == 0) {
                holder.v_margin_left.setVisibility(View.VISIBLE);
                holder.v_margin_right.setVisibility(View.VISIBLE);
            }
            else {
                holder.v_margin_left.setVisibility(View.GONE);
                holder.v_margin_right.setVisibility(View.VISIBLE);
            }

            holder.txt_title.setText(song.getSongTitle() + " " + song.getSongArtist());

            // A null id means nothing is previewed, so every row takes the default look; only the
            // row whose id matches gets the extra panel and the playing background.
            if (idOfPlayingAudio == null || !song.getId().equals(idOfPlayingAudio)) {  // this one is not the playing one.
                holder.rl_container_extra.setVisibility(View.GONE);
                holder.rl_container.setBackgroundResource(R.drawable.bg_music_default);
            }
            else if (song.getId().equals(idOfPlayingAudio)) {
                holder.rl_container_extra.setVisibility(View.VISIBLE);
                holder.rl_container.setBackgroundResource(R.drawable.bg_music_playing);
            }

            ImageLoaderHelper.startAnimation(holder.img_audio_bars);

            // New listeners are made on every bind and capture this bind's position; each has its
            // own DelayedClickHandler, and a click is dropped when isSafe returns false.
            holder.rl_container.setOnClickListener(new View.OnClickListener() {

                private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();

                @Override
                public void onClick(View v) {

                    if (!delayedClickHandler.isSafe())
                        return;


                    // A plain tap only toggles or switches the preview; it never makes the song
                    // the selected one.
                    updateSelected(position, false);
                }
            });
            holder.txt_use_this.setOnClickListener(new View.OnClickListener() {

                private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();

                @Override
                public void onClick(View v) {

                    if (!delayedClickHandler.isSafe())
                        return;

                    // If this row is the previewed one, updateSelected takes its reset branch and
                    // makes the song the selected one; otherwise it starts a preview. The event
                    // that follows makes SelectedMusicComponent reread the selected song.
                    updateSelected(position, true);

                    EventBus.getDefault().post(new EventUIAudioSelectionChanged());
                }
            });
        }
    }

    /**
     * One item can be selected at any time. Whatever item that is clicked first will get turned on and others turned off.
     * If an item is already selected, the second click will reset it.
     * @param position
     */
    private void updateSelected(int position, boolean fromUseIt) {

        // Three cases: nothing previewed starts a preview of this song; the same song clears the
        // preview and, from "use this", promotes it to the selected song; a different song
        // switches the preview to it.
        Song songWasClickedOn = items.get(position);

        if (idOfPlayingAudio == null) {
            idOfPlayingAudio = songWasClickedOn.getId();
            previewSongItem(songWasClickedOn);
        }
        else if (idOfPlayingAudio.equals(songWasClickedOn.getId())) { // reset
            idOfPlayingAudio = null;
            if (fromUseIt) {
                previewSongUseThis(songWasClickedOn);
            }
            else {
                previewSongItem(null);
            }
        }
        else {
            idOfPlayingAudio = songWasClickedOn.getId();
            previewSongItem(songWasClickedOn);
        }

        // refresh the clicked item and its neighbours
        int itemsLength = getItemCount();
        // Redraws the clicked row with its immediate neighbours. Traced with 5 items: position 0
        // gives range (0,2), position 4 gives (3,2), position 2 gives (1,3). With 0 items nothing
        // is notified.
        if (itemsLength == 1) {
            notifyItemRangeChanged(0, 1);
        }
        else if (itemsLength == 2) {
            notifyItemRangeChanged(0, 2);
        }
        else if (itemsLength >= 3){
            if (position == 0) {
                notifyItemRangeChanged(0, 2);
            }
            else if (position == itemsLength - 1) {
                notifyItemRangeChanged(itemsLength-2, 2);
            }
            else{
                notifyItemRangeChanged((position-1), 3);
            }
        }

        // Scrolls so the clicked row is brought into view.
        rv_music.smoothScrollToPosition(position);
    }

    private void previewSongItem(Song song) {

        // A null song clears the preview; the posted event makes the GL engine reread the session
        // state.
        SessionManager.getINSTANCE().setUserPreviewedSong(song);
        EventBus.getDefault().post(EventRefreshGLEngine.getAudioPreviewChanged());
    }

    private void previewSongUseThis(Song song) {

        // The preview is cleared before the selection is set, so the session holds this song only
        // as the selected one.
        SessionManager.getINSTANCE().setUserPreviewedSong(null);
        SessionManager.getINSTANCE().setUserSelectedSong(song);
        EventBus.getDefault().post(EventRefreshGLEngine.getAudioPreviewBecomeSelected());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    public void onDestroyOfFragment() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Bound to the main looper, so the runnables run on the UI thread, where adapter notifications
     * and scrolling must happen.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reloads the whole list from the DAO and redraws every row, then jumps to the most recent
     * Spotify song if its id is in the new list. A search result of -1 means it was not found, and
     * no scroll happens.
     */
    private Runnable runnableForSpotifySongAdded = new Runnable() {
        @Override
        public void run() {
            List<Song> itemsFromDao = DaoFactory.get().getSongDao().findAllUsable();
            items.clear();
            items.addAll(itemsFromDao);
            MusicTabRVAdapter.this.notifyDataSetChanged();

            if (newSpotifySongIdToScrollTo != null) {
                int positionToScrollTo = -1;
                for (int i = 0; i < items.size(); ++i) {
                    if (items.get(i).getId().equals(newSpotifySongIdToScrollTo)) {
                        positionToScrollTo = i;
                        break;
                    }
                }

                if (positionToScrollTo != -1) { // found
                    rv_music.scrollToPosition(positionToScrollTo);
                }
            }
        }
    };

    /**
     * Appends only DAO songs whose id is not already in items, so existing rows keep their
     * positions. Example: items A,B and DAO A,C,B,D give added C,D, which are inserted at
     * positions 2 and 3 with notifyItemRangeInserted(2,2).
     */
    private Runnable runnableForRemoteSongsAdded = new Runnable() {
        @Override
        public void run() {
            List<Song> allSongs = DaoFactory.get().getSongDao().findAllUsable();
            List<Song> addedSongs = new ArrayList<>();

            for (Song dbSong : allSongs) {
                boolean found = false;
                for (Song dirtySong : items) {
                    if (dirtySong.getId().equals(dbSong.getId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    addedSongs.add(dbSong);
                }
            }

            int dirtySizeBefore = items.size();

            items.addAll(addedSongs); // new ones will be placed after previously inserted ones.
            notifyItemRangeInserted(dirtySizeBefore, addedSongs.size());
        }
    };


    @Subscribe
    public void onEvent(EventNewRemoteSong event) {

        Logger.d(TAG, "onEvent(EventNewRemoteSong) " + event.toString());

        // Removing before reposting debounces the events: a burst of events yields one run, 1000
        // ms after the last event.
        handler.removeCallbacks(this.runnableForRemoteSongsAdded);
        handler.postDelayed(runnableForRemoteSongsAdded, 1000);
    }

    /**
     * Id of the latest Spotify song; it is read when the debounced reload runs.
     */
    private String newSpotifySongIdToScrollTo = null;

    @Subscribe
    public void onEvent(EventNewSpotifySong event) {

        Logger.d(TAG, "onEvent(EventNewSpotifySong) " + event.toString());

        handler.removeCallbacks(this.runnableForSpotifySongAdded);
        handler.postDelayed(runnableForSpotifySongAdded, 1000);

        // Each event overwrites the id, so after a burst only the last song is scrolled to.
        newSpotifySongIdToScrollTo = event.getSongId();
    }


    /**
     * Clears the preview id locally and redraws only that row when it is still in the list;
     * SessionManager is not changed and no event is posted.
     */
    public void removeSelection() {

        if (idOfPlayingAudio != null) {

            int position = -1;
            int size = items.size();
            for (int i = 0; i < size; ++i) {
                if (items.get(i).getId().equals(idOfPlayingAudio)) {
                    position = i;
                    break;
                }
            }
            idOfPlayingAudio = null;
            if (position != -1) {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Returns the id of the previewed song, or null when none is previewed.
     */
    public String getSelection() {

        return idOfPlayingAudio;
    }
}
