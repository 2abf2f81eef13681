/*
 * Keeps downloaded files in a DiskLruCache under the app's external cache directory, so a URL
 * fetched once with custom headers can later be served as a plain local File. The entry point is
 * getCacheFileORDownloadFromUrlPlusHeaders: it looks the URL up, downloads it on a miss, then
 * looks it up again to get the file path. Entries are keyed by the URL's hash code, and the single
 * instance is created on first use.
 */
package utils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.syleto.utils.IOUtils;
import com.pelmetia.InstantifyApplication;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class InstantifyDiskLruCache
{

    private static final String TAG = InstantifyDiskLruCache.class
            .getSimpleName();
    /**
     * Created lazily by getINSTANCE and kept for the life of the process.
     */
    private static InstantifyDiskLruCache INSTANCE;
    private DiskLruCache cache;

    /**
     * Any failure while opening the cache is rethrown unchecked, so getINSTANCE throws rather than
     * returning an instance without a cache.
     */
    private InstantifyDiskLruCache()
    {
        try
        {
            init();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public static InstantifyDiskLruCache getINSTANCE()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new InstantifyDiskLruCache();
        }
        return INSTANCE;
    }


    private void init() throws Exception
    {
        File dir = new File(InstantifyApplication.INSTANCE.getExternalCacheDir
                (), "_cacheDir");

        dir.mkdirs();

        // App version 1 and one value per entry mean each key owns exactly one file, stored as key
        // plus ".0". The size limit is 256 MiB, which is 268,435,456 bytes, and least recently
        // used entries are evicted beyond it.
        cache = DiskLruCache.open(dir,
                1,
                1,
                (long) 256 * 1024 * 1024);
    }

    /**
     * The key is the decimal hash code, which may carry a leading minus sign. Equal URLs always
     * give the same key.
     */
    private String calculateKey(String urlString)
    {
        return String.valueOf(urlString.hashCode());
    }

    private void saveInCacheIfNotExist(String url, Map<String, String>
            headers) throws Exception
    {
        DiskLruCache.Snapshot snapshot;

        String key = calculateKey(url);

        snapshot = cache.get(key);

        // A null snapshot means the key has no committed entry. Only then is a download tried, and
        // only while the device is online.
        if (null == snapshot)
        {

            if (PlatformUtils.isOnline())
            {
                // edit returns null while another edit of the same key is open; the download is
                // then skipped without a log line.
                DiskLruCache.Editor edit = cache.edit(key);

                if (edit != null)
                {
                    Logger.d(TAG,
                            "saveInCacheIfNotExist " + url + " downloading");
                    OutputStream out = edit.newOutputStream(0);

                    URLConnection connection = new URL
                            (url).openConnection();
                    for (Map.Entry<String, String> entry : headers.entrySet())
                    {
                        connection.setRequestProperty(entry.getKey(), entry
                                .getValue());
                    }
                    // Both timeouts are in milliseconds: 1 second to connect and 7 seconds between
                    // reads.
                    connection.setConnectTimeout(1000);
                    connection.setReadTimeout(7000);

                    // A failed download aborts the edit, so a later call can edit the key again.
                    try
                    {
                        IOUtils.copy(connection.getInputStream(),
                                out);
                        edit.commit();
                    }
                    finally
                    {
                        edit.abortUnlessCommitted();
                    }
                }
            }
            else
            {
                Logger.d(TAG,
                        "saveInCacheIfNotExist " + url + " cant download " +
                                "since " +
                                "no internet");
            }
        }
        else
        {
            Logger.d(TAG,
                    "saveInCacheIfNotExist " + url + " skip");
            // The snapshot holds open streams on the entry file, so it is closed as soon as its
            // presence is known.
            snapshot.close();
        }
    }

    /**
     * All-or-nothing lookup that maps each caller key to the cached file path for its URL. If any
     * URL is missing it returns null; for example, two URLs with one cached give a size of 1
     * against 2, so the result is null. It is synchronized so lookups on the shared cache run one
     * at a time.
     */
    private synchronized Map<String, String> getMappedCachedFilesOrNull
            (Map<String, String> fileKeyVSUrl) throws Exception
    {
        Map<String, String> retval = new HashMap<>();

        for (String fileKey : fileKeyVSUrl.keySet())
        {
            DiskLruCache.Snapshot snapshot;
            String key = calculateKey(fileKeyVSUrl.get(fileKey));
            snapshot = cache.get(key);
            if (null == snapshot)
            {
                continue;
            }
            // The path follows DiskLruCache's clean-file naming, directory/key.0, instead of being
            // read from the snapshot.
            retval.put(fileKey,
                    new File(cache.getDirectory(), key + ".0").getAbsolutePath());
            snapshot.close();
        }
        if (retval.size() != fileKeyVSUrl.size())
        {
            return null;
        }
        return retval;
    }

    /**
     * Returns the cached file for url, downloading it with headers on a miss. It returns null when
     * the file is still absent afterwards, for example when offline or while another edit is open,
     * and on any exception, which is logged.
     */
    public File getCacheFileORDownloadFromUrlPlusHeaders(String url,
                                                         Map<String, String>
                                                                 headers)
    {
        try
        {
            Map<String, String> fileKeyVSUrl = new HashMap<>();

            // The lookup works on maps, so the single URL goes under a fixed placeholder key that
            // is read back below.
            fileKeyVSUrl.put("keyDummy", url);

            Map<String, String> mappedCachedFiles = getMappedCachedFilesOrNull
                    (fileKeyVSUrl);

            if (null == mappedCachedFiles || mappedCachedFiles.size() !=
                    1)
            {
                saveInCacheIfNotExist(url,
                        headers);
                mappedCachedFiles = getMappedCachedFilesOrNull(fileKeyVSUrl);

                File retval = null;
                if (mappedCachedFiles.size() == 1)
                {
                    retval = new File(mappedCachedFiles.get
                            ("keyDummy"));
                }
                return retval;
            }
            else
            {
                return new File(mappedCachedFiles.get
                        ("keyDummy"));
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG,
                    "getCacheFileORDownloadFromUrlPlusHeaders()",
                    e);
            return null;
        }
    }
}
