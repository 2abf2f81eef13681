/*
 * Runs the music tab: a horizontal song list, a panel for the chosen song, a button that imports a
 * song through an external audio picker, and a button that picks a random usable song. Import uses
 * startActivityForResult with request code 4125. onActivityResult checks the file's extension and
 * starts a background Worker. The Worker saves a Song record, copies the audio into the app's
 * storage directory and extracts a cover thumbnail; on success it makes that song the selection.
 * Selection changes are stored in SessionManager and posted on the EventBus as UI and engine
 * refresh events. The list adapter is built in onCreateFinished, and the click handlers rely on it
 * existing.
 */
package com.pelmetia.ui.musicTab;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.syleto.utils.ArrayUtils;
import com.syleto.utils.IOUtils;
import com.pelmetia.R;
import com.pelmetia.data.entities.Song;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.events.EventNewRemoteSong;
import com.pelmetia.events.EventRefreshGLEngine;
import com.pelmetia.events.EventUIAudioSelectionChanged;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.ui.BaseFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import utils.AndroidFileSystem;
import utils.DelayedClickListener;
import utils.Logger;
import utils.PlatformUtils;

public class MusicTabFragment extends BaseFragment {

    /**
     * Shows the chosen song inside vg_selected_music_container; created in init and torn down in
     * onDestroySafe.
     */
    private SelectedMusicComponent selectedMusicComponent;
    /**
     * Created in setupRecyclerView; the click handlers and clearAudioSelectionStopAudioPreview use
     * it.
     */
    private MusicTabRVAdapter musicTabRVAdapter;

    @Bind(R.id.rv_music) protected RecyclerView rv_music;
    @Bind(R.id.vg_selected_music_container) protected ViewGroup vg_selected_music_container;
    @Bind(R.id.img_add_local_song) protected ImageView img_add_local_song;
    @Bind(R.id.img_shuffle_song) protected ImageView img_shuffle_song;

    @Override
    protected int getLayoutId() {
        return R.layout.music_tab_fragment;
    }

    @Override
    protected void init() {
        super.init();
        ButterKnife.bind(this, inflatedView);

        selectedMusicComponent = new SelectedMusicComponent();
        selectedMusicComponent.initComponent(getActivity(), vg_selected_music_container);
    }

    @Override
    protected void setListeners() {
        img_add_local_song.setOnClickListener(new View.OnClickListener() {
            // Each button holds its own handler, so the isSafe gate applies per button.
            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();

            @Override
            public void onClick(View v) {
                if (delayedClickHandler.isSafe() == false) {
                    return;
                }
                // The picked song arrives later in onActivityResult; the preview reset below
                // happens at once, whether or not a song is picked.
                openExternalAudioApp();
                // reset the previewed song
                SessionManager.getINSTANCE().setUserPreviewedSong(null);
                EventBus.getDefault().post(EventRefreshGLEngine.getAudioPreviewChanged());
                musicTabRVAdapter.removeSelection();
            }
        });

        img_shuffle_song.setOnClickListener(new View.OnClickListener() {
            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();
            @Override
            public void onClick(View v) {
                if (delayedClickHandler.isSafe() == false) {
                    return;
                }

                // Chooses uniformly among usable songs; an empty list leaves the current selection
                // unchanged.
                List<Song> songList = DaoFactory.get().getSongDao().findAllUsable();
                if (songList.isEmpty()) {
                    return;
                }
                Song song = songList.get(new Random().nextInt(songList.size()));

                // set into state
                SessionManager.getINSTANCE().setUserSelectedSong(song);
                // refresh UI
                EventBus.getDefault().post(new EventUIAudioSelectionChanged());
                // update the engine
                EventBus.getDefault().post(EventRefreshGLEngine.getAudioChanged());
                // After the new selection is announced, any highlighted preview in the list is
                // dropped.
                clearAudioSelectionStopAudioPreview();
            }
        });
    }

    @Override
    protected void onCreateFinished() {
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        LinearLayoutManager rvLayoutManager = new LinearLayoutManager(getActivity());
        rvLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_music.setLayoutManager(rvLayoutManager);
        musicTabRVAdapter = new MusicTabRVAdapter(getActivity(), rv_music);
        rv_music.setAdapter(musicTabRVAdapter);
        rv_music.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    @Override
    public void onDestroySafe() {
        super.onDestroySafe();
        musicTabRVAdapter.onDestroyOfFragment();
        selectedMusicComponent.destroyComponent();
    }

    // *********************************************************** ANDROID OVERRIDES ***********************************************************
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 4125 matches the code sent in openExternalAudioApp; other requests and results without
        // data or a URI are ignored.
        if (requestCode != 4125 || data == null || data.getData() == null) {
            return;
        }

        // Resolves the picked URI into the path, title and artist the Worker stores.
        AndroidFileSystem.AudioFileData dataHolder = AndroidFileSystem.getAudioFileDataFrom(data.getData());

        // A pick without a resolved path cannot be copied, so it is refused like a wrong format.
        if (dataHolder.path == null || isAcceptableFormat(dataHolder.path) == false) {
            // The message lists the accepted extensions joined with ", ".
            PlatformUtils.showToast(String.format(PlatformUtils.getString(R.string.err_invalid_song_format), ArrayUtils.createTokenableString(acceptableExtensions, ", ")), true);
            return;
        }

        // A cancelled AsyncTask does not run onPostExecute, so an earlier import neither selects
        // its song nor shows an error toast; records it already saved remain.
        if (worker != null) {
            worker.cancel(true);
            worker = null;
        }
        worker = new Worker(dataHolder);
        worker.execute();
    }

    private Worker worker = null;

    /**
     * Static, so it holds no reference to the fragment; results leave only through SessionManager,
     * EventBus and toasts.
     */
    private static class Worker extends AsyncTask<Void, Void, Void> {
        private static final String TAG = Worker.class.getSimpleName();
        private boolean success;
        private AndroidFileSystem.AudioFileData dataHolder;
        private Song song;

        public Worker(AndroidFileSystem.AudioFileData dataHolder) {
            this.dataHolder = dataHolder;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bitmap coverBitmap;

            // save the song info in DB
            song = new Song();
            song.setSongArtist(dataHolder.artist);
            song.setSongTitle(dataHolder.title);
            song.setAudioSourceLocalPath(dataHolder.path);
            song.setType(1);
            // The id is the source path's hashCode as text, so picking the same file again gives
            // the same id and the same copy file name.
            song.setId(String.valueOf(dataHolder.path.hashCode()));

            DaoFactory.get().getSongDao().save(song);

            // copy the file in the owned dir
            File storageDir = AndroidFileSystem.getStorageDir();
            // Extension including the dot, taken after the last '.', which isAcceptableFormat has
            // already required; /music/song.mp3 gives .mp3.
            String ext = song.getAudioSourceLocalPath().substring(song.getAudioSourceLocalPath().lastIndexOf("."));
            File newFile = new File(storageDir, song.getId() + ext);
            try {
                // Any exception while opening or copying marks the import failed, and the record
                // from the first save stays as it is.
                IOUtils.copy(new FileInputStream(song.getAudioSourceLocalPath()), new FileOutputStream(newFile));
                song.setAudioLocalSavePath(newFile.getAbsolutePath());
                DaoFactory.get().getSongDao().save(song);
                success = true;
            } catch (Exception e) {
                Logger.e(TAG, "doInBackground()", e);
                success = false;
            }

            // update the thumbnail
            if (success) {
                try {
                    coverBitmap = AndroidFileSystem.getCoverBitmap(newFile.getAbsolutePath());
                    if (coverBitmap != null) {
                        File newThumbFile = new File(storageDir, song.getId() + ".jpg");
                        FileOutputStream fos = new FileOutputStream(newThumbFile);
                        // JPEG at quality 85, stored next to the audio copy under the same id.
                        coverBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                        fos.flush();
                        fos.close();
                        song.setThumbnailLocalSavePath(newThumbFile.getAbsolutePath());
                        DaoFactory.get().getSongDao().save(song);
                    } else {
                        song.setThumbnailLocalSavePath("");
                        DaoFactory.get().getSongDao().save(song);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "doInBackground()2", e);
                    song.setThumbnailLocalSavePath("");
                    DaoFactory.get().getSongDao().save(song);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread: selects the imported song, refreshes UI and engine, then
            // announces the new song id.
            if (success) {
                // Update the local user state
                SessionManager.getINSTANCE().setUserSelectedSong(song);

                // Update the GUI
                EventBus.getDefault().post(new EventUIAudioSelectionChanged());

                // Update the gl engine
                EventBus.getDefault().post(EventRefreshGLEngine.getAudioChanged());

                // tell the main model that we have a new added remote song
                EventBus.getDefault().post(new EventNewRemoteSong(song.getId()));
            }
            else {
                PlatformUtils.showToast(R.string.error_occurred_while_importing, true);
            }
        }
    }
    // *********************************************************** END ANDROID OVERRIDES ***********************************************************


    private void openExternalAudioApp() {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_PICK);
            i.setData(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            // If no app can handle the pick, the catch below shows a toast instead.
            startActivityForResult(i, 4125);
        } catch (ActivityNotFoundException e) { // if no app can perform such task
            PlatformUtils.showToast(R.string.no_music_app, true);
        }
    }

    /**
     * Compared case-insensitively with the text after the last dot, so SONG.MP3 matches mp3.
     */
    private String[] acceptableExtensions = new String[]{"mp3", "mp4", "flac", "ogg", "wav", "m4a", "aac", "wma"};

    private boolean isAcceptableFormat(String localPath) {
        if (localPath.contains(".")) {
            String suffix = localPath.substring(localPath.lastIndexOf("."));
            for (String ext : acceptableExtensions) {
                if (suffix.toUpperCase().endsWith(ext.toUpperCase())) {
                    return true;
                }
            }
        }
        // Paths without a dot, or with a suffix not in the list, are refused.
        return false;
    }

    /**
     * Does nothing when no song is highlighted, so no preview-changed event is posted then.
     */
    public void clearAudioSelectionStopAudioPreview() {
        if (musicTabRVAdapter.getSelection() != null) {
            musicTabRVAdapter.removeSelection();
            SessionManager.getINSTANCE().setUserPreviewedSong(null);
            EventBus.getDefault().post(EventRefreshGLEngine.getAudioPreviewChanged());
        }
    }

}
