/*
 * Static helpers that make a Song usable offline: they download its audio and thumbnail into a
 * storage directory, attach metadata parsed from the saved audio file, and build a Song for a
 * Spotify id from a remote JSON lookup. Each step records a local path or metadata on the Song and
 * reports success as a boolean, logging instead of throwing. getSpotifySongEnsureIsUsable chains
 * the steps, running only those whose result is still null on the Song. The metadata step must
 * follow the audio download because it reads the audio's local path.
 */
package com.pelmetia.downloadAudios;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syleto.utils.ArrayUtils;
import com.syleto.utils.IOUtils;
import com.pelmetia.R;
import com.pelmetia.data.entities.ParseStockAudio;
import com.pelmetia.data.entities.Song;
import com.pelmetia.database.DaoFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Map;

import utils.Logger;
import utils.PlatformUtils;

public class InstantifyAudioUtils {

    private static final String TAG = InstantifyAudioUtils.class.getSimpleName();
    
    /**
     * download and save audio file to local storage
     * 
     * @param song
     *            - song to download
     * @param storageDir
     *            - the local storage dir to save the file
     * @return true if the file is downloaded successfully
     */
	static boolean downloadAudioFile(Song song, File storageDir) {
	    Logger.d(TAG, "downloadAudioFile()");
		boolean success = false;
		String extension = ".mp3";
		if (song.getAudioUrlPath().lastIndexOf(".") != -1
		        && song.getAudioUrlPath().lastIndexOf(".") > song.getAudioUrlPath().lastIndexOf("/")) {
			extension = song.getAudioUrlPath().substring(song.getAudioUrlPath().lastIndexOf("."));
		}
		// Files are named by song id, so a later download for the same id overwrites the earlier
		// file.
		File destFile = new File(storageDir, song.getId() + extension);
		try {
		    // The local path is set only after the copy returns; on any exception it stays
		    // unchanged and false is returned.
		    IOUtils.copy(new URL(song.getAudioUrlPath()).openStream(), new FileOutputStream(destFile));
		    song.setAudioLocalSavePath(destFile.getAbsolutePath());
			success = true;
		} catch (Exception e) {
			Logger.e(TAG, "downloadAudioFile()", e);
		}
		return success;
	}

	/**
     * read ID3 metadata from audio file
     * 
     * @param song
     * @return true if the file read ID3 metadata successfully
     */
    static boolean readID3MetadataFromAudioFile(Song song) {
        Logger.d(TAG, "readID3MetadataFromAudioFile()");
        boolean success = false;
        try {
            // getID3Metadata logs its own failures and returns an empty map, so success here does
            // not mean the map has entries.
            song.setID3Metadata(new ID3TagMetadataRetriver(song.getAudioLocalSavePath()).getID3Metadata());
            success = true;
        } catch (Exception e) {
            Logger.ec(TAG, "readID3MetadataFromAudioFile()", e);
        }
        return success;
    }

    /**
     * download and save song thumbnail to local storage
     * 
     * @param song
     *            - song to download
     * @param storageDir
     *            - the local storage dir to save the file
     * @return true if the file is downloaded successfully
     */
	static boolean downloadThumbnailForAudio(Song song, File storageDir) {
        Logger.d(TAG, "downloadThumbnailForAudio()");
		boolean success = false;
		// Always saved under a .jpg name, whatever the thumbnail URL ends with.
		File destImgFile = new File(storageDir, song.getId() + ".jpg");
		try {
		    IOUtils.copy(new URL(song.getThumbnailUrlPath()).openStream(), new FileOutputStream(destImgFile));
			song.setThumbnailLocalSavePath(destImgFile.getAbsolutePath());
            success = true;
		} catch (Exception e) {
			Logger.e(TAG, "downloadThumbnailForAudio()", e);
		}
		return success;
	}
	
	private static Song createSongFromSpotifyId(String spotifyId) throws Exception {
        // The request URL comes from a string resource formatted with the id; the response body is
        // read in full and parsed as a JSON object.
        String spotifyUrl = String.format(PlatformUtils.getString(R.string.spotify_url_format), spotifyId);
        byte[] bytes = IOUtils.getBytesFromStream(new URL(spotifyUrl).openStream());
        ParseStockAudio audio = ParseStockAudio.from(new ObjectMapper().readValue(bytes, new TypeReference<Map<String, Object>>(){}));
        Song song = new Song();
        song.setId(audio.getId());
        song.setSpotifyId(audio.getSpotifyId());
        song.setType(Song.TYPE_REMOTE_SPOTIFY_SONG);
        song.setAudioUrlPath(null);
        song.setAudioUrlPath(audio.getPreviewUrl());
        song.setSongTitle(audio.getTitle());
        song.setSongArtist(ArrayUtils.createTokenableString(audio.getArtists(), " "));
        // Uses the first thumbnail; an empty thumbnail array throws here, and the caller's catch
        // turns that into null.
        song.setThumbnailUrlPath(audio.getThumbnails()[0].getUrl());
        return song;
	}
	
	public static Song getSpotifySongEnsureIsUsable(String spotifyId, File storageDir) {
	    if(spotifyId == null) return null;
	    try {
	        // A stored song is reused, so parts already saved locally are not fetched again.
	        Song song = DaoFactory.get().getSongDao().findBySpotifyId(spotifyId);
	        if(song == null) { // not downloaded yet ( it's ok )
	            song = createSongFromSpotifyId(spotifyId);
	        }
	        if(song == null) {
	            return null;
	        }
            // parts already present locally count as usable
            boolean audioDownloaded = (song.getAudioLocalSavePath() == null) ? downloadAudioFile(song, storageDir) : true;
            boolean thumbnailDownloaded = (song.getThumbnailLocalSavePath() == null) ? downloadThumbnailForAudio(song, storageDir) : true;
            boolean ID3Readed = (song.getID3Metadata() == null) ? readID3MetadataFromAudioFile(song) : true;
            // Null is returned unless all three parts were present or were obtained in this call,
            // so a non-null result has every part.
            if(audioDownloaded && thumbnailDownloaded && ID3Readed) {
                return song;
            } else {
                return null;
            }
	    } catch (Exception e) {
	        // Lookup, network and parse errors all end here as null.
	        Logger.e(TAG, "getSpotifySongEnsureIsUsable()", e);
	        return null;
	    }
	}
	
}
