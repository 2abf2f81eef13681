/*
 * Fetches Watermark records from the Parse backend, turns them into Watermark entities, downloads
 * their images and stores them through the DAOs. downloadWatermarksSynchronus has two modes. With
 * no code, it takes every record that has start and end, keeps the currently active featurable
 * ones and saves those whose image is local. With a code, it saves the first match together with
 * its default song. getWatermarkDontSaveDownloadResourcesAsTemporary downloads an image into a
 * temp file without saving anything, and the two static move methods later rename such temp files
 * to the storage names. All network and file work runs on the calling thread.
 */
package com.pelmetia.ui.watermarks;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.syleto.utils.IOUtils;
import com.pelmetia.InstantifyApplication;
import com.pelmetia.R;
import com.pelmetia.data.entities.Song;
import com.pelmetia.data.entities.Watermark;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.downloadAudios.InstantifyAudioUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import utils.AndroidFileSystem;
import utils.Logger;
import utils.PlatformUtils;

public class InstantifyWatermarkUtils {

	private static final String TAG = InstantifyWatermarkUtils.class.getSimpleName();

	public InstantifyWatermarkUtils() {

	}

	/**
	 * Any exception is logged and swallowed, so callers get no failure signal. When offline, it
	 * still ensures the no-watermark file exists.
	 */
	void downloadWatermarksSynchronus( String logoName ) {
		long start = System.currentTimeMillis();
		try {

			if ( PlatformUtils.isOnline() ) {
				if ( logoName == null ) {
					ParseQuery<ParseObject> query = ParseQuery.getQuery( "Watermark" );
					query.whereExists("start")
							.whereExists("end");
					// The count is read first and passed to setLimit, so that find returns every
					// match instead of Parse's default page size.
					int count = query.count();
					Logger.d(TAG, "run(), count= " + count);
					if (count != 0) {
						query.setLimit( count );
						List<ParseObject> parseResults = query.find();

						List<Watermark> allWatermarks = toWatermarkList(parseResults);
						allWatermarks = filterForEnabledUnexpired(allWatermarks);

						// Watermarks whose image could not be obtained are left out of the saved
						// list.
						List<Watermark> watermarksToSave = downloadImagesResourceAndSave(allWatermarks);

						DaoFactory.get().getWatermarkDao().updateAll(watermarksToSave);

					}
				} else  {
					ParseQuery<ParseObject> query = ParseQuery.getQuery( "Watermark" );
					query.whereEqualTo( "code", logoName);
					int count = query.count();
					Logger.d(TAG, "run(), count= " + count);
					if (count != 0) {
						query.setLimit( count );

						// When several records share the code, only the first one is used.
						ParseObject parseWatermark = query.getFirst();
						Watermark watermark = Watermark.from( parseWatermark );
						if ( watermark.getSourceFileUrl() != null ) {
							// The boolean result is not checked here, so the watermark is saved
							// even when its image download failed.
							downloadImageResourcesIfNeeded(watermark, AndroidFileSystem.getStorageDir(), null);
						}
						watermark.setDateSearchedOrCreated( new Date() );

						DaoFactory.get().getWatermarkDao().save( watermark );

						if ( watermark.getDefaultSpotifyId() != null ) {
							// The song is saved only when this lookup returns one; a null result
							// is skipped.
							Song song = InstantifyAudioUtils.getSpotifySongEnsureIsUsable( watermark.getDefaultSpotifyId(), AndroidFileSystem.getStorageDir() );
							if ( song != null) {
								DaoFactory.get().getSongDao().save(song);
							}
						}
					}
				}
			}
			// Runs after either branch, or directly when offline, but is skipped if an earlier
			// step threw.
			saveNoWatermarkIfNeeded();
			Logger.d(TAG, "downloadWatermarksSynchronus() 1");
		} catch (Exception e) {
			Logger.ec(TAG, "downloadWatermarksSynchronus()", e);
		} finally {
			Logger.d(TAG, "downloadWatermarksSynchronus() END AFTER " + (System.currentTimeMillis() - start));
		}
	}

	/**
	 * Returns null when no record matches or when any step throws. Nothing is written to the DAO,
	 * and the watermark's image path points into the temp directory.
	 */
	public Watermark getWatermarkDontSaveDownloadResourcesAsTemporary(String logoName) {
		Watermark watermark = null;
		try {
			ParseQuery<ParseObject> query = ParseQuery.getQuery( "Watermark" );
			query.whereEqualTo( "code", logoName);
			int count = query.count();
			Logger.d(TAG, "run(), count= " + count);
			if (count != 0) {
				query.setLimit( count );
				ParseObject parseWatermark = query.getFirst();
				Watermark foundWatermark = Watermark.from( parseWatermark );
				foundWatermark.setDateSearchedOrCreated( new Date() );
				File tempFile = File.createTempFile("tmp", "tmp", AndroidFileSystem.getTempDir() );
				if ( foundWatermark.getSourceFileUrl() != null ) {
					// Passing tempFile forces a fresh download even when a copy already exists
					// under the storage name. moveWatermakFilesFromTemporary later renames the
					// file to that name.
					downloadImageResourcesIfNeeded(foundWatermark, AndroidFileSystem.getStorageDir(), tempFile);
				}
				watermark = foundWatermark;
			}

		} catch (Exception e) {
			Logger.ec(TAG, "getWatermarkDontSave()", e);
		}
		return watermark;
	}

	private void saveNoWatermarkIfNeeded() {
		File noWatermarkFile = AndroidFileSystem.getNoWatermarkFile();
		if ( !noWatermarkFile.exists() ) {
			try {
				Context context = InstantifyApplication.INSTANCE;
				Uri imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getResources().getResourcePackageName(R.drawable.ic_no_watermark ) + '/'
						+ context.getResources().getResourceTypeName(R.drawable.ic_no_watermark) + '/' + context.getResources().getResourceEntryName(R.drawable.ic_no_watermark) );
				InputStream in = context.getContentResolver().openInputStream( imageUri );
				IOUtils.copy(in, new FileOutputStream( noWatermarkFile ));
			} catch (Exception e) {
				Logger.e(TAG, "saveNoWatermarkIfNeeded()", e);
			}
		}
	}

	/**
	 * A null or empty input gives an empty list.
	 */
	private List<Watermark> toWatermarkList(List<ParseObject> parseWatermarks) {
		List<Watermark> watermarks = new ArrayList<>();
		if ( parseWatermarks != null && parseWatermarks.size() > 0) {
			for (int i = 0; i < parseWatermarks.size(); i++) {
				ParseObject parseObject = parseWatermarks.get(i);
				watermarks.add( Watermark.from(parseObject) );
			}
		}
		return watermarks;
	}

	/**
	 * Keeps a watermark only if start is strictly before now, end is strictly after now and it is
	 * featurable; a null start or end excludes it. For example, start yesterday, end tomorrow and
	 * featurable is kept, while an end equal to now is dropped.
	 */
	private List<Watermark> filterForEnabledUnexpired(List<Watermark> allWatermarks) {
		List<Watermark> filterWatermarks = new ArrayList<>();

		Date now = new Date();
		if (allWatermarks != null && allWatermarks.size() > 0) {
			for (int i = 0; i < allWatermarks.size(); i++) {
				Watermark watermark = allWatermarks.get(i);
				if ( watermark.getStart() != null && watermark.getStart().before( now ) ) {
					if ( watermark.getEnd() != null && watermark.getEnd().after( now ) ) {
						if ( watermark.isFeaturable() ) {
							filterWatermarks.add( watermark );
						}
					}
				}
			}
		}

		return filterWatermarks;
	}

	private List<Watermark> downloadImagesResourceAndSave(List<Watermark> watermarks) {
		List<Watermark> okWatermarks = new ArrayList<>();
		File localStoragePath = AndroidFileSystem.getStorageDir();
		for (Watermark watermark : watermarks ) {
			if ( downloadImageResourcesIfNeeded(watermark, localStoragePath, null) ) {
				okWatermarks.add( watermark );
			}
		}
		return okWatermarks;
	}

	/**
	 * Returns true when the image is on disk and the save path is set on the watermark, and false
	 * when the download threw. The extension is the URL text from its last dot onward, so
	 * ".../logo.png" becomes ".png" and the file is "watermark_<id>.png" in storagePath.
	 */
	private boolean downloadImageResourcesIfNeeded(Watermark watermark, File storagePath, File overrideSavePath) {
		Logger.d(TAG, "downloadImageResourcesIfNeeded() " + watermark.getSourceFileUrl() );
		String extension = watermark.getSourceFileUrl().substring( watermark.getSourceFileUrl().lastIndexOf( "." ) );
		File destinationPath = new File( storagePath, "watermark_"+ watermark.getId() + extension );
		// Without an override, an existing file is reused and nothing is downloaded. With an
		// override, the download always happens and goes to the override file.
		if ( !destinationPath.exists() || overrideSavePath != null ) {
			if ( overrideSavePath != null ) {
				destinationPath = overrideSavePath;
			}
			try {
				URL url = new URL(watermark.getSourceFileUrl() );
				InputStream input = url.openStream();
				IOUtils.copy(input, new FileOutputStream( destinationPath ));
				watermark.setSourceFileSavePath( destinationPath.getAbsolutePath() );
				return true;
			} catch (Exception e) {
				Logger.e(TAG, "downloadImageResourcesIfNeeded()", e);
				// A partial file would pass the exists() check above on the next run.
				destinationPath.delete();
			}
		} else {
			watermark.setSourceFileSavePath( destinationPath.getAbsolutePath() );
			return true;
		}
		return false;
	}

	/**
	 * Renames a downloaded image to "watermark_<id><ext>" in the storage dir when its save path
	 * differs, then records the new path. Nothing happens when no save path is set or the file is
	 * already there.
	 */
	public static void moveWatermakFilesFromTemporary(Watermark watermark) {
		File storagePath = AndroidFileSystem.getStorageDir();
		if ( watermark.getSourceFileSavePath() != null ) {
			String extension = watermark.getSourceFileUrl().substring( watermark.getSourceFileUrl().lastIndexOf( "." ) );
			File destinationPath = new File( storagePath, "watermark_"+ watermark.getId() + extension );
			File currentFilePath = new File(watermark.getSourceFileSavePath());
			if ( !currentFilePath.getAbsolutePath().equals( destinationPath.getAbsolutePath() ) ) {
				currentFilePath.renameTo( destinationPath );
				watermark.setSourceFileSavePath( destinationPath.getAbsolutePath() );
			}
		}
	}

	/**
	 * Does the same for a song's audio and thumbnail, naming them "<id>.mp3" and "<id>.jpg" in the
	 * storage dir. Each of the two is handled independently.
	 */
	public static void moveWatermakSpotifySongFilesFromTemporary(Song song) {
		File storagePath = AndroidFileSystem.getStorageDir();
		if ( song.getAudioLocalSavePath() != null ) {
			File destinationPath = new File( storagePath, song.getId() + ".mp3" );
			File currentFilePath = new File(song.getAudioLocalSavePath());
			if ( !currentFilePath.getAbsolutePath().equals( destinationPath.getAbsolutePath() ) ) {
				currentFilePath.renameTo( destinationPath );
				song.setAudioLocalSavePath( destinationPath.getAbsolutePath() );
			}
		}
		if ( song.getThumbnailLocalSavePath() != null ) {
			File destinationPath = new File( storagePath, song.getId()  + ".jpg" );
			File currentFilePath = new File(song.getThumbnailLocalSavePath());
			if ( !currentFilePath.getAbsolutePath().equals( destinationPath.getAbsolutePath() ) ) {
				currentFilePath.renameTo( destinationPath );
				song.setThumbnailLocalSavePath( destinationPath.getAbsolutePath() );
			}
		}
	}
}
