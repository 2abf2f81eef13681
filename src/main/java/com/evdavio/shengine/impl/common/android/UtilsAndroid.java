/*
 * File, media-library and thread helpers for Android. Work is sent to the main thread by posting
 * to a Handler on the context's main looper. Path helpers build plain strings, and directory paths
 * end with a separator. getMediaTmpPath joins getAudioTempDirectory with getFileNameWithoutExt, so
 * temp media lands under the app cache's audio folder. Most failures become RuntimeException
 * through throwException or a direct throw.
 */
package com.evdavio.shengine.impl.common.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.evdavio.shengine.impl.concurrency.android.GLTaskRunnable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UtilsAndroid {
	public static final String TAG = "UtilsAndroid";
	
	public static boolean isMainThread(){
		// A thread with no looper gets null from myLooper, so it counts as not main.
		return Looper.myLooper() == Looper.getMainLooper();
	}
	
	public static void throwException(String s){
		throw new RuntimeException(s);
	}
	
	public static void executeOnMainThread(Context context, GLTaskRunnable runnable){
		// The post returns at once and the runnable runs later on the main thread, even if the
		// caller is already on it.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(runnable);
	}
	
	public static void executeOnMainThread(Context context, Runnable runnable){
		Handler handler = new Handler(context.getMainLooper());
		handler.post(runnable);
	}
	
	public static long getThreadId() {
		Thread t = Thread.currentThread();
		return t.getId();
	}
	
	public static String getMusicLibraryPath(){
		// Gives "<external storage>/Music/" with a trailing separator, ready to have a file name
		// added.
		return Environment.getExternalStorageDirectory()
				+ File.separator + Environment.DIRECTORY_MUSIC
				+ File.separator;
	}
	
	public static String getGalleryPath(){
		return Environment.getExternalStorageDirectory()
				+ File.separator + Environment.DIRECTORY_PICTURES
				+ File.separator;
	}
	
	public static void addVideoToGallery(String filePath, Context context, String name, String artist){
		ContentValues values = new ContentValues();
		// MediaStore gets an empty title when none is given, while a null artist leaves that
		// column out.
		if(name!=null){
			values.put(MediaStore.Video.Media.TITLE, name);
		}else{
			values.put(MediaStore.Video.Media.TITLE, "");
		}
  	  
		// The date taken is the time of insertion, not the file's own time.
		values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
  	  
		if(artist != null){
			values.put(MediaStore.Video.Media.ARTIST, artist);
		}
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		values.put(MediaStore.Video.Media.DATA, filePath);
  	  
		context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	public static void moveFile(String pathFrom, String pathTo){
		File from = new File(pathFrom);
		File to = new File(pathTo);
		
		// A false return from renameTo becomes a RuntimeException below; nothing is copied as a
		// fallback.
		boolean renamed = from.renameTo(to);
		
		if(!renamed){
			UtilsAndroid.throwException("Could not copy file");
		}
	}
	
	public static void logThreadID(String s){
		Log.d(TAG, "Thread ID of " + s + " is : " + UtilsAndroid.getThreadId());
	}
	
	public static String getStringContentOfRawResource(Context context, String resourceName){
	    // The empty name is rejected early. An unknown name gives identifier 0, and
	    // openRawResource then throws Resources.NotFoundException.
	    if(resourceName.equals("")){
	        throw new RuntimeException("Resource name is incorrect");
	    }

	    Resources resources = context.getResources();
		InputStream is = resources.openRawResource(resources.getIdentifier(resourceName, "raw", context.getPackageName()));
		
		int bufferSize = 0;
		byte[] b = null;
		
		try {
			// The whole resource is read in one read into a buffer sized by available(), and is
			// decoded with the platform default charset.
			bufferSize = is.available();
			b = new byte[bufferSize];
			is.read(b);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Impossible to read raw resource : " + e.getMessage());
		}
		return new String(b);
	}
	
	public static float getVideoDuration(Context context, String path){
		File f = new File(path);

		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		metaRetriever.setDataSource(context, Uri.fromFile(f));
		// Duration comes back as a string in milliseconds; if it is absent, parseLong throws
		// NumberFormatException.
		String out = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

		// convert to seconds and return
		return (float)(Long.parseLong(out)) / 1000;
	}
	
	/**
	 * copy the file to disk
	 * @param destFileName name of the file (without the path and separators)
	 * @param src uri to the src file
	 * @return filepath to the newly created file
	 */
	public static String savefile(String destFileName, Uri src){
		// The path is taken from the URI, so src must name a file on disk.
		String sourceFileName = src.getPath();

		String destinationFileName = Environment.getExternalStorageDirectory().getPath() + File.separatorChar
				+ destFileName;

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			bis = new BufferedInputStream(new FileInputStream(sourceFileName));
			bos = new BufferedOutputStream(new FileOutputStream(
					destinationFileName, false));
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((len = bis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
		} catch (IOException e) {
			UtilsAndroid.throwException(e.getMessage());
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				UtilsAndroid.throwException(e.getMessage());
			}
		}

		return destinationFileName;
	}
	
	public static void deleteFileIfExists(String path){
		File file = new File(path);
		if(file.exists()) {
			// The result of delete is ignored, so a file that can't be removed is left without
			// notice.
			file.delete();
		}
	}
	
	public static void checkIfFileExists(String path, String errorMsg){
		File file = new File(path);
		if (!file.exists()){
			throw new RuntimeException(errorMsg);
		}
	}
	
	public static void createDirectory(String path){
		File dir = new File(path);
		if (!dir.exists()) {
	        // Make the folders if any do not exist
	        if (!dir.mkdirs()) {
	            throw new IllegalStateException("Check if you've added permissions in AndroidManifest.xml: \n" +
	                    "<uses-permission android:name=\"android.permission.WRITE_EXTERNAL_STORAGE\"/> \n");
	        } else {
	        	Log.w(TAG, "Directory created");
	        }
	    }else{
	    	 Log.w(TAG, "Directory already exists");
	    }
	}
	
	public static String getFileName(String path){
		// With no separator, lastIndexOf gives -1 and the whole string is returned; "/a/clip.mp4"
		// gives "clip.mp4".
		return path.substring(path.lastIndexOf(File.separator)+1);
	}
	
	public static String getFileNameWithoutExt(String path){
		String name = getFileName(path);
		// Only the last dot is cut, so "a.tar.gz" gives "a.tar"; a name with no dot makes
		// substring(0, -1) throw StringIndexOutOfBoundsException.
		return name.substring(0, name.lastIndexOf("."));
	}
	
	public static String getFileExtension(String path){
		// "/a/clip.mp4" gives "mp4"; a path with no dot is returned whole.
		return path.substring(path.lastIndexOf(".")+1, path.length());
	}
	
	public static String getCacheDir(Context context){
		return  context.getCacheDir().getAbsolutePath();
	}
	
	public static String getMediaTmpPath(Context context, String path, String extension){
		// For "/x/song.mp3" and "wav" this gives "<cache>/audio/song.wav"; the directory is not
		// created here.
		return getAudioTempDirectory(context) + getFileNameWithoutExt(path)+"."+extension;
	}
	
	public static void deleteDirectoryContent(String path){
		File dir = new File(path);
		if (dir.isDirectory() && dir.exists())  
		{  
		    String[] children = dir.list();  
		    // Only direct children are deleted and each result is ignored, so a non-empty
		    // subdirectory stays.
		    for (String s : children) {  
		    	File f = new File(dir, s);
				f.delete();
				Log.w(TAG, "Removing directory content : " + s);
		    }  
		}else{
			// A missing path, or one that is not a directory, throws instead of passing quietly.
			UtilsAndroid.throwException("Path does not exist or is not a directory");
		}
	}
	
	public static String getAudioTempDirectory(Context context){
		// The trailing separator lets getMediaTmpPath add a file name directly.
		return getCacheDir(context) + File.separator + "audio" + File.separator;
	}
}
