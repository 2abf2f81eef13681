/*
 * Reads the device's image and video index through MediaStore and turns each row into a
 * CachedInfoOnMedia record, with a millisecond timestamp, coordinates and a type code.
 * readMediaFilesFromExternalStorage merges the image and video lists, hands them to the DAO and
 * then sorts them newest first. The other static helpers each stand alone: app-private storage and
 * temp folders, audio metadata and embedded cover art lookups, listing videos whose path contains
 * "instantify_", sharing a video once the media scanner has indexed it, and resolving a document
 * Uri to a file path.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.pelmetia.InstantifyApplication;
import com.pelmetia.data.entities.CachedInfoOnMedia;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.ui.library.VideoItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AndroidFileSystem {

    private static final String TAG = AndroidFileSystem.class.getSimpleName();
    /**
     * When set to true, readMediaFilesFromExternalStorage skips the video query and returns images
     * only.
     */
    private static final boolean USE_ONLY_IMAGES = false;
    /**
     * When true, the general video listing drops .mp4 files whose path contains "instantify_";
     * getInstantifyVideos lists those instead.
     */
    private static final boolean IGNORE_VIDEOS_FROM_INSTANTIFY = true;


	/**
	 * Only builds the path inside the storage folder; the file is not created or checked here.
	 */
	public static File getNoWatermarkFile(){
		File f = getStorageDir();
		f = new File(f, "watermark_none.png");
		return f;
	}

    /**
     * read image and video files from external storage,
     * newest first
     * @return files
     */
    public static List<CachedInfoOnMedia> readMediaFilesFromExternalStorage(){
        // Start time for the elapsed-time debug log written before returning.
        long ms = System.currentTimeMillis();

        List<CachedInfoOnMedia> list = new ArrayList<>();

        list.addAll(readImageFilesFromExternalStorage());

        if(!USE_ONLY_IMAGES)
            list.addAll(readVideoFilesFromExternalStorage());

        // The DAO receives the list before sorting, in query order with all images followed by all
        // videos.
        DaoFactory.get().getCachedMediaInfoDao().updateAll(list);


        // Negating compareTo gives descending order: for timestamps 2000 and 1000, compareTo
        // returns a positive value, the negation makes it negative, and 2000 comes first.
        // Collections.sort is stable, so entries with equal timestamps keep the
        // images-before-videos order.
        Collections.sort(list, new Comparator<CachedInfoOnMedia>() {
            @Override
            public int compare(CachedInfoOnMedia lhs, CachedInfoOnMedia rhs) {
                return -1 * lhs.getTimestampInMillis().compareTo(rhs.getTimestampInMillis());
            }
        });

        Logger.d(TAG, "readMediaFilesFromExternalStorage() AFTER " + (System.currentTimeMillis() - ms));
        return list;
    }

    private static List<CachedInfoOnMedia> readImageFilesFromExternalStorage(){
        List<CachedInfoOnMedia> list = new ArrayList<CachedInfoOnMedia>();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.DATE_ADDED};

        // The DATE_TAKEN DESC sort only orders this partial list; the final order comes from the
        // sort in readMediaFilesFromExternalStorage.
        Cursor cursor = InstantifyApplication.INSTANCE.getContentResolver().query(uri, projection, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

        // A null cursor leaves the result empty.
        if(cursor != null){
            if(cursor.moveToFirst()){
                // Every path through the loop body has to call moveToNext, because isAfterLast is
                // the only exit condition.
                while(!cursor.isAfterLast()){
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

                    // skip files that aren't jpg/png/jpeg
                    if(!path.toLowerCase().matches("(.+(\\.(?i)(jpg|png|jpeg))$)")) {
                        // Rows that fail the extension check still move the cursor forward before
                        // continuing.
                        cursor.moveToNext();
                        continue;
                    }
                    String date = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                    String latitudeString = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE));
                    String longitudeString = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));
                    String orientation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));

                    // Date fallback order is DATE_TAKEN, DATE_MODIFIED, DATE_ADDED, then the
                    // current time. A literal "null" string counts as missing. DATE_MODIFIED and
                    // DATE_ADDED are in seconds, the others in milliseconds.
                    long millisPerUnit = 1;
                    if(date == null || date.equals("null")){
                        // For example, a DATE_MODIFIED value of "1700" becomes 1700 * 1000 =
                        // 1700000 ms once multiplied below.
                        date = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                        millisPerUnit = 1000;
                    }
                    if(date == null || date.equals("null")){
                        // millisPerUnit stays at 1000 here, because DATE_ADDED uses the same
                        // seconds unit as DATE_MODIFIED.
                        date = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                    }
                    if(date == null || date.equals("null")){
                        // The current time is already in milliseconds, so the factor is reset to 1
                        // even if an earlier fallback raised it to 1000.
                        date = String.valueOf(System.currentTimeMillis());
                        millisPerUnit = 1;
                    }

                        // A missing latitude or longitude becomes 0f. A non-numeric string makes
                        // Float.parseFloat throw NumberFormatException, which is not caught in
                        // this method.
                        float latitude = (latitudeString != null) ? Float.parseFloat(latitudeString) : 0f;
                        float longitude = (longitudeString != null) ? Float.parseFloat(longitudeString) : 0f;

                        CachedInfoOnMedia cachedInfoOnMedia = new CachedInfoOnMedia();
                        // The id is derived only from the path, so the same path yields the same
                        // id on every scan.
                        cachedInfoOnMedia.setId(String.valueOf(path.hashCode()));
                        // Converts the chosen date string to milliseconds using the unit factor
                        // chosen above.
                        cachedInfoOnMedia.setTimestampInMillis(Long.parseLong(date) * millisPerUnit);
                        cachedInfoOnMedia.setImagePath(path);
                        cachedInfoOnMedia.setLatitude(latitude);
                        cachedInfoOnMedia.setLongitude(longitude);
                        cachedInfoOnMedia.setOrientation(orientation);
                        cachedInfoOnMedia.setName(displayName);
                        // Type 1 marks images and type 2 marks videos in the records this class
                        // builds.
                        cachedInfoOnMedia.setType(1);

                        list.add(cachedInfoOnMedia);

                        cursor.moveToNext();

                }
            }
            // The cursor is closed after the loop has consumed every row.
            cursor.close();
        }

        return list;
    }

    private static List<CachedInfoOnMedia> readVideoFilesFromExternalStorage(){
        List<CachedInfoOnMedia> list = new ArrayList<CachedInfoOnMedia>();

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.LATITUDE, MediaStore.Video.VideoColumns.LONGITUDE, MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_MODIFIED, MediaStore.Video.VideoColumns.DATE_ADDED };

        Cursor cursor = InstantifyApplication.INSTANCE.getContentResolver().query(uri, projection, null, null, MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");

        if(cursor != null){
            if(cursor.moveToFirst()){
                while( !cursor.isAfterLast()){
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    // Extension match ignores case, so ".MP4" and ".mp4" both pass.
                    boolean videoExt = (path.toLowerCase().matches("(.+(\\.(?i)(3gp|mp4|webm|mkv))$)"));
                    boolean fromInstantify = IGNORE_VIDEOS_FROM_INSTANTIFY && (path.contains("instantify_") && path.endsWith(".mp4"));
                    if(!videoExt || fromInstantify){
                        // Each skipped video path is logged at warning level under the tag "test".
                        Log.w("test", "video ignored : " + path);
                        cursor.moveToNext();
                        continue;
                    }
                    String date = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN));
                    String latitudeString = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.LATITUDE));
                    String longitudeString = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.LONGITUDE));
                    // The video projection has no orientation column, so video records always
                    // carry a null orientation.
                    String orientation = null;
                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME));

                    // DATE_MODIFIED and DATE_ADDED are in seconds, the others in milliseconds.
                    long millisPerUnit = 1;
                    // Same fallback chain and seconds-to-milliseconds handling as for images.
                    if(date == null || date.equals("null")){
                        date = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATE_MODIFIED));
                        millisPerUnit = 1000;
                    }
                    if(date == null || date.equals("null")){
                        date = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATE_ADDED));
                    }
                    if(date == null || date.equals("null")){
                        date = String.valueOf(System.currentTimeMillis());
                        millisPerUnit = 1;
                    }

                    float latitude = (latitudeString != null) ? Float.parseFloat(latitudeString) : 0f;
                    float longitude = (longitudeString != null) ? Float.parseFloat(longitudeString) : 0f;

                    CachedInfoOnMedia cachedInfoOnMedia = new CachedInfoOnMedia();
                    cachedInfoOnMedia.setId(String.valueOf(path.hashCode()));
                    // Timestamp in milliseconds, computed the same way as for images.
                    cachedInfoOnMedia.setTimestampInMillis(Long.parseLong(date) * millisPerUnit);
                    cachedInfoOnMedia.setImagePath(path);
                    cachedInfoOnMedia.setLatitude(latitude);
                    cachedInfoOnMedia.setLongitude(longitude);
                    cachedInfoOnMedia.setOrientation(orientation);
                    cachedInfoOnMedia.setName(displayName);
                    cachedInfoOnMedia.setType(2);

                    list.add(cachedInfoOnMedia);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return list;
    }

	/**
	 * Context.getDir returns the app-private folder of this name and creates it if needed, so
	 * repeated calls return the same folder.
	 */
	public static File getStorageDir(){
		return InstantifyApplication.INSTANCE.getDir("storage_dir", Context.MODE_PRIVATE);
	}

	public static File getTempDir() {
		// mkdirs runs on every call, has no effect when the folder already exists, and its result
		// is ignored.
		File basetemp = new File(InstantifyApplication.INSTANCE.getCacheDir(), "temp");
		basetemp.mkdirs();
		return basetemp;
	}

	/**
	 * Looks up file path, artist and display name for the first row of the given Uri. Any
	 * exception is caught and logged, so the caller always gets an AudioFileData whose fields may
	 * be null.
	 */
	public static AudioFileData getAudioFileDataFrom(Uri uri) {
		String path = null;
		String title = null;
		String author = null;
		Cursor c = null;
		try {
			String selection = null;
			String[] selectionArgs = null;
			String[] proj = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DISPLAY_NAME };

			c = InstantifyApplication.INSTANCE.getContentResolver().query(uri,
					proj, selection, selectionArgs, null);
			int column_index = c
					.getColumnIndex(MediaStore.Audio.Media.DATA);
			int column_index_display_name = c
					.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
			int column_index_artist = c
					.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			// The boolean from moveToFirst is not checked. On an empty result, getString throws,
			// the catch below absorbs it, and the remaining fields stay null.
			c.moveToFirst();
			// A column index of -1 means the provider does not supply that column, so the field is
			// left null.
			if (column_index != -1)
				path = c.getString(column_index);
			if (column_index_display_name != -1)
				title = c.getString(column_index_display_name);
			if (column_index_artist != -1)
				author = c.getString(column_index_artist);
		} catch (Exception e) {
			Logger.e(TAG, "getAudioFileDataFrom()", e);
		} finally {
			// Closes the cursor on both the success path and the exception path.
			if (c != null) {
				c.close();
			}
		}
		// The artist goes into the second constructor slot and the display name into the third,
		// matching AudioFileData's parameter order.
		return new AudioFileData(path, author, title);
	}

	/**
	 * Returns null when the media has no embedded picture, when the bytes cannot be decoded, or
	 * when setDataSource or any other step throws.
	 */
	public static Bitmap getCoverBitmap(String path) {
		Bitmap bmp = null;
		try {
			MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
			mediaRetriever.setDataSource(path);

			byte[] embeddedPicture = mediaRetriever.getEmbeddedPicture();
			if (embeddedPicture != null) {
				bmp = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
			}
		} catch (Exception e) {
			Logger.e(TAG, "getCoverBitmap()", e);
		}

		return bmp;
	}

    /**
     * Immutable result of getAudioFileDataFrom; any of the three fields may be null.
     */
    public static class AudioFileData{
        public final String path;
        public final String artist;
        public final String title;

        public AudioFileData(String path, String artist, String title) {
            this.path = path;
            this.artist = artist;
            this.title = title;
        }
    }

    /**
     * Collects every indexed video whose path contains "instantify_", of any extension, in the
     * DATE_TAKEN DESC order that the query returns.
     */
    public static List<VideoItemInfo> getInstantifyVideos(Context context){
        List<VideoItemInfo> videosItemInfo = new ArrayList<>();

        String[] proj = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.MIME_TYPE,
        };

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                proj,
                null,
                null,
                MediaStore.Video.Media.DATE_TAKEN+" DESC");

        String fileName;
        boolean ended=false;

        // When the query has no rows, moveToFirst returns false and the list stays empty.
        if(cursor.moveToFirst()){

            while(ended==false){

                fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

                if(fileName.contains("instantify_")){
                    String author = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ARTIST));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                    VideoItemInfo finalVideoItemInfo = new VideoItemInfo(fileName, author, title);
                    videosItemInfo.add(finalVideoItemInfo);
                }
                // moveToNext returns false after the last row, and that ends the loop.
                if(!cursor.moveToNext()){
                    ended = true;
                }
            }

        }

        cursor.close();

        return videosItemInfo;
    }

    public static void shareVideo(final String title, String uri, final Context ctx){
        // The file is scanned first so that it gets a MediaStore entry; the share intent is only
        // built in the completion callback.
        MediaScannerConnection.scanFile(
                ctx, new String[]{uri}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    // This callback parameter hides the outer String uri, so EXTRA_STREAM receives
                    // the content Uri produced by the scan, not the path that was passed in.
                    public void onScanCompleted(String path, Uri uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        shareIntent.putExtra(Intent.EXTRA_TITLE, title);

                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        ctx.startActivity(Intent.createChooser(shareIntent, "Test"));
                    }
        });
    }

    /**
     * Resolves a document Uri in two steps. The first column of its row is read, and the text
     * after the last ':' is taken as an image id; "image:42" gives "42", and with no colon
     * lastIndexOf returns -1, so +1 keeps the whole string. That id is then matched against
     * MediaStore image _ID to read the DATA path.
     */
    public static String getImagePath(Context context, Uri uri){
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":")+1);
        cursor.close();

        cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }

}
