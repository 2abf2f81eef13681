// Stand-in for the native cloud album library: a media service over a local folder, named by the
// system property instantify.cloud.folder (default: <external cache dir>/local_cloud). Its
// subfolders are albums and its .jpg/.jpeg/.png files are photos, whose URLs are their absolute
// paths. Login is a data: page leading to instantify://login?code=..., and authenticate accepts
// that code. Every callback runs before the call returns.
package com.ixrora.standin;

import com.ixrora.cloud.CloudAlbum;
import com.ixrora.cloud.CloudAlbumPage;
import com.ixrora.cloud.CloudAlbumPageReadyCallback;
import com.ixrora.cloud.CloudAlbumReadyCallback;
import com.ixrora.cloud.CloudMedia;
import com.ixrora.cloud.CloudMediaPage;
import com.ixrora.cloud.CloudMediaPageReadyCallback;
import com.ixrora.cloud.CloudSubAlbum;
import com.ixrora.cloud.DjinnIGConfiguration;
import com.ixrora.cloud.MediaService;
import com.ixrora.cloud.ServiceActivatedCallback;
import com.ixrora.djinnihttp.Error;
import com.ixrora.djinnihttp.ErrorCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * Serves the folder tree as albums only after authenticate has received the expected code; until
 * then, root and stepInto report a "not authenticated" error. Each album's pages list its
 * directory's subfolders or its image files in sorted order, read from disk when a page is asked
 * for. Each page is the only one: hasNext is false and next gives an empty page. stepInto accepts
 * only Folder albums made here. Date and username queries always give an empty page, and a null
 * result callback makes a call skip its result.
 */
public class LocalFolderService extends MediaService {

    static final String CODE = "local-folder";
    static final String LOGIN_URL = "data:text/html,<a%20id=\"connect\"%20href=\"instantify://login?code=" + CODE + "\">Connect</a>";

    public static final String FOLDER_PROPERTY = "instantify.cloud.folder";

    private final DjinnIGConfiguration config;
    private boolean authenticated;

    public LocalFolderService(DjinnIGConfiguration config) {
        this.config = config;
    }

    @Override
    public boolean isAuthentificated() {
        return authenticated;
    }

    @Override
    public boolean authenticate(HashMap<String, String> additionalParams) {
        if (CODE.equals(additionalParams.get("code"))) {
            authenticated = true;
        }
        return authenticated;
    }

    @Override
    public void isActivated(ServiceActivatedCallback callback, DjinnIGConfiguration config) {
        if (callback != null) {
            callback.serviceActivated(true, LOGIN_URL);
        }
    }

    @Override
    public String name() {
        return "folder";
    }

    @Override
    public void root(CloudAlbumReadyCallback onAlbumReady, ErrorCallback onError) {
        // The setting is read on each call, so the folder can change while the app runs.
        File root = new File(System.getProperty(FOLDER_PROPERTY, new File(config.dataFolder(), "local_cloud").getPath()));
        open(root, "", onAlbumReady, onError);
    }

    @Override
    public void stepInto(CloudSubAlbum subAlbum, CloudAlbumReadyCallback onAlbumReady, ErrorCallback onError) {
        if (subAlbum instanceof Folder) {
            open(((Folder) subAlbum).dir, subAlbum.getName(), onAlbumReady, onError);
        } else {
            fail(onError, "unknown album");
        }
    }

    private void open(final File dir, final String name, CloudAlbumReadyCallback onAlbumReady, ErrorCallback onError) {
        if (!authenticated) {
            fail(onError, "not authenticated");
            return;
        }
        if (onAlbumReady == null) {
            return;
        }
        onAlbumReady.onCloudAlbumReady(new CloudAlbum() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public void firstCloudAlbumPage(CloudAlbumPageReadyCallback cb, ErrorCallback onError) {
                if (cb != null) {
                    cb.onCloudAlbumReady(new AlbumPage(subFolders(dir)));
                }
            }

            @Override
            public void firstCloudMediaPage(CloudMediaPageReadyCallback cb, ErrorCallback onError) {
                if (cb != null) {
                    cb.onPageReady(new MediaPage(photos(dir)));
                }
            }
        });
    }

    @Override
    public void mediasFrom(Date start, Date end, CloudMediaPageReadyCallback cb, ErrorCallback onError) {
        if (cb != null) {
            cb.onPageReady(new MediaPage(new ArrayList<CloudMedia>()));
        }
    }

    @Override
    public void mediasByUsername(String name, CloudMediaPageReadyCallback cb, ErrorCallback onError) {
        mediasFrom(new Date(), new Date(), cb, onError);
    }

    @Override
    public void clearCache() {
    }

    private static File[] sortedFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static ArrayList<CloudSubAlbum> subFolders(File dir) {
        ArrayList<CloudSubAlbum> result = new ArrayList<>();
        for (File file : sortedFiles(dir)) {
            if (file.isDirectory()) {
                result.add(new Folder(file));
            }
        }
        return result;
    }

    private static ArrayList<CloudMedia> photos(File dir) {
        ArrayList<CloudMedia> result = new ArrayList<>();
        for (final File file : sortedFiles(dir)) {
            if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png)")) {
                result.add(new CloudMedia() {
                    @Override
                    public String imageFullResolutionURL() {
                        return file.getAbsolutePath();
                    }

                    @Override
                    public String imageLowResolutionURL() {
                        return file.getAbsolutePath();
                    }
                });
            }
        }
        return result;
    }

    private static void fail(ErrorCallback onError, String message) {
        if (onError == null) {
            return;
        }
        final HashMap<String, String> infos = new HashMap<>();
        infos.put("message", message);
        onError.onFailure(new Error() {
            @Override
            public HashMap<String, String> infos() {
                return infos;
            }
        });
    }

    static class Folder extends CloudSubAlbum {
        final File dir;

        Folder(File dir) {
            this.dir = dir;
        }

        @Override public String getId() { return dir.getAbsolutePath(); }
        @Override public String getName() { return dir.getName(); }
        @Override public int getSize() { return photos(dir).size(); }
        @Override public ArrayList<CloudMedia> getThumbnails() { return photos(dir); }
        @Override public Date getCreatedDate() { return new Date(dir.lastModified()); }
        @Override public Date getLastModifiedDate() { return new Date(dir.lastModified()); }
    }

    static class AlbumPage extends CloudAlbumPage {
        private final ArrayList<CloudSubAlbum> albums;

        AlbumPage(ArrayList<CloudSubAlbum> albums) {
            this.albums = albums;
        }

        @Override public ArrayList<CloudSubAlbum> current() { return albums; }
        @Override public boolean hasNext() { return false; }

        @Override
        public void next(CloudAlbumPageReadyCallback cb, ErrorCallback onError) {
            if (cb != null) {
                cb.onCloudAlbumReady(new AlbumPage(new ArrayList<CloudSubAlbum>()));
            }
        }
    }

    static class MediaPage extends CloudMediaPage {
        private final ArrayList<CloudMedia> media;

        MediaPage(ArrayList<CloudMedia> media) {
            this.media = media;
        }

        @Override public ArrayList<CloudMedia> current() { return media; }
        @Override public boolean hasNext() { return false; }

        @Override
        public void next(CloudMediaPageReadyCallback cb, ErrorCallback onError) {
            if (cb != null) {
                cb.onPageReady(new MediaPage(new ArrayList<CloudMedia>()));
            }
        }
    }
}
