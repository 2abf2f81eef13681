/*
 * Imports the songs bundled in the local_stock_songs assets folder into the song database, once
 * per app version. An AsyncTask parses each JSON descriptor into a LocalStockSong and copies its
 * audio and thumbnail assets into the storage directory. It saves a Song row only when both copies
 * succeed, and posts an EventNewRemoteSong for each saved song. A version-keyed flag in the
 * internal config marks the import as done.
 */
package utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.syleto.utils.IOUtils;
import com.pelmetia.data.entities.LocalStockSong;
import com.pelmetia.data.entities.Song;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.events.EventNewRemoteSong;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LocalStockSongsReader
{
    public static final String FOLDER_NAME = "local_stock_songs";
    /**
     * The app version is appended to this prefix, so each new version runs the import once.
     */
    private static final String ASSETS_SONGS_READ_KEY = "ASSETS_SONGS_READ_KEY" +
            ":";
    private static final String TAG = LocalStockSongsReader.class
            .getSimpleName();

    /**
     * Returns at once; the import runs on an AsyncTask worker thread.
     */
    public static void readAndMoveAssetsSongsAsync(final Context ctx)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(Void... params)
            {
                internalReadAndMoveAssetsSongsAsync(ctx);
                return null;
            }
        }.execute();
    }

    private static void internalReadAndMoveAssetsSongsAsync(Context ctx)
    {
        // The flag defaults to false, so the first run of each version goes ahead.
        if (DaoFactory.get().getInternalConfigDao()
                 .readBoolean(ASSETS_SONGS_READ_KEY + PlatformUtils.getAppVersion(),
                         false))
        {
            return;
        }


        AssetManager assetManager = ctx.getAssets();

        Map<String, LocalStockSong> localStockSongs = new HashMap<>();
        try
        {
            String[] list = assetManager.list(LocalStockSongsReader
                    .FOLDER_NAME);

            for (String filename : list)
            {
                if (filename.endsWith(".json"))
                {
                    // The key is the name before the first dot, so pop1.json gives pop1, and the
                    // descriptor is reopened as key plus ".json". The containsKey check reads each
                    // key only once.
                    String key = filename.substring(0,
                            filename.indexOf("."));
                    if (!localStockSongs.containsKey(key))
                    {
                        LocalStockSong localStockSong =
                                JsonUtils.deSerialise(IOUtils.getBytesFromStream(assetManager
                                        .open(FOLDER_NAME + '/' + key +
                                                ".json")),
                                        LocalStockSong.class);

                        // Descriptor paths are relative to the folder, so the folder name is
                        // prefixed to make them valid for AssetManager.open.
                        localStockSong.setThumbnailPath
                                (FOLDER_NAME + '/' + localStockSong
                                        .getThumbnailPath());

                        localStockSong.setAudioPath
                                (FOLDER_NAME + '/' + localStockSong
                                        .getAudioPath());
                        localStockSongs.put(key,
                                localStockSong);
                    }
                }
            }

        }
        catch (Exception e)
        {
            // An exception stops reading further descriptors, but those already parsed are still
            // imported below.
            Logger.ec(TAG,
                    "getLocalStockSongsSortedByArtistThenTitle()",
                    e);
        }
        File targetDir = AndroidFileSystem.getStorageDir();
        for (String key : localStockSongs.keySet())
        {
            LocalStockSong v = localStockSongs
                    .get(key);

            // The id is the hash of the prefixed audio path, so the same asset gets the same id on
            // every run and the exists check skips songs imported before.
            String songId = String.valueOf(v.getAudioPath().hashCode());
            if (DaoFactory.get().getSongDao().exists(songId))
            {
                continue;
            }
            Song song = new Song();
            song.setId(songId);
            song.setSongArtist(v.getArtist());
            song.setSongTitle(v.getTitle());
            song.setType(Song.TYPE_LOCAL_STOCK_SONG);

            String audioPath = moveAssetsFileToStorageDir(songId,
                    assetManager,
                    v.getAudioPath(),
                    targetDir);

            song.setAudioLocalSavePath(audioPath);


            String thumbnailPath = moveAssetsFileToStorageDir(songId,
                    assetManager,
                    v.getThumbnailPath(),
                    targetDir);

            song.setThumbnailLocalSavePath(thumbnailPath);

            // ID3 metadata is taken from the descriptor's extra JSON properties under ID3Metadata,
            // with an unchecked cast to a map.
            Map<String, Object> im = (Map<String, Object>) v
                    .getAdditionalProperties().get
                            ("ID3Metadata");
            song.setID3Metadata(im);

            // A song is saved and announced only when both files were copied.
            if (audioPath != null && thumbnailPath != null)
            {
                DaoFactory.get().getSongDao()
                     .save(song);
                EventBus.getDefault().post(new EventNewRemoteSong(song.getId()));
            }

        }
        // The flag is set whatever the individual outcomes, so a song left out above is not
        // retried until the version changes.
        DaoFactory.get().getInternalConfigDao()
             .saveBoolean(ASSETS_SONGS_READ_KEY +
                     PlatformUtils.getAppVersion(),
                     true);
    }

    /**
     * Copies an asset into targetDir as the id plus the asset's extension; local_stock_songs/a.mp3
     * with id 42 becomes 42.mp3, overwriting any existing file. It returns the absolute path, or
     * null after reporting the error through Logger.ec.
     */
    private static String moveAssetsFileToStorageDir(String id,
                                                     AssetManager assetManager,
                                                     String assetInnerPath,
                                                     File targetDir)
    {
        Logger.d(TAG,
                "moveAssetsFileToStorageDir()");
        String ext = assetInnerPath.substring(assetInnerPath.lastIndexOf("."));
        File targetFIle = new File(targetDir,
                id + ext);
        try
        {
            IOUtils.copy(assetManager.open(assetInnerPath),
                    new FileOutputStream(targetFIle));
            return targetFIle.getAbsolutePath();
        }
        catch (Exception e)
        {
            Logger.ec(TAG,
                    "moveAssetsFileToStorageDir()",
                    e);
            return null;
        }
    }
}
