/*
 * Connects the app to cloud media services and reads their albums. A lazily built services
 * directory lists the services. getActivatedServices asks each service on a background task and
 * hands the answers to a listener, and authenticate passes the query of a redirect URI to a
 * service. getOnlineFilesInDir turns an album's sub-albums and media into OnlineFile entries,
 * blocking on latches until the service's callbacks finish. Sub-albums are remembered by the
 * relative path they were given, so a subdirectory can be listed only after the listing that
 * produced its path. The inner FolderViewControl and its adapter callbacks browse one folder page
 * by page with a back stack.
 */
package com.pelmetia.logic;

import android.os.AsyncTask;
import android.util.Log;

import com.ixrora.cloud.CloudAlbum;
import com.ixrora.cloud.CloudAlbumPage;
import com.ixrora.cloud.CloudAlbumPageReadyCallback;
import com.ixrora.cloud.CloudAlbumReadyCallback;
import com.ixrora.cloud.CloudMedia;
import com.ixrora.cloud.CloudMediaPage;
import com.ixrora.cloud.CloudMediaPageReadyCallback;
import com.ixrora.cloud.CloudSubAlbum;
import com.ixrora.cloud.MediaService;
import com.ixrora.cloud.MediaServicesDirectory;
import com.ixrora.cloud.ServiceActivatedCallback;
import com.ixrora.djinnihttp.Error;
import com.ixrora.djinnihttp.ErrorCallback;
import com.pelmetia.InstantifyApplication;
import com.pelmetia.data.entities.OnlineFile;

import dummy.AndroidDjinnIGConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import utils.Logger;
import utils.UrlUtils;

public class RestLibManager
{
    private static final String TAG = RestLibManager.class.getSimpleName();

    /**
     * Built together with the directory in init, and passed again to each isActivated call.
     */
    private AndroidDjinnIGConfiguration configuration;
    private MediaServicesDirectory mediaServicesDirectory;

    private ReadImagesInDirectoryUtil readImagesInDirectoryUtil = new ReadImagesInDirectoryUtil();
    private ReadSubDirectoriesInDirectoryUtil readSubDirectoriesInDirectoryUtil = new ReadSubDirectoriesInDirectoryUtil();
    /**
     * Maps a relative path to the sub-album it was built from; getOnlineFilesInDir fills this map
     * and looks up non-root paths here. A path that is listed again overwrites its entry, and no
     * method here removes any entry.
     */
    private Map<String, CloudSubAlbum> stringCloudSubAlbumMap = new HashMap<>();

    RestLibManager()
    {

    }

    /**
     * Synchronized so that concurrent first calls build only one configuration and one directory;
     * later calls do nothing.
     */
    private synchronized void init()
    {
        if (mediaServicesDirectory == null)
        {
            configuration = new AndroidDjinnIGConfiguration(InstantifyApplication.INSTANCE);
            mediaServicesDirectory = MediaServicesDirectory.create(configuration);
        }
    }

    public void getActivatedServices(final ActivatedServicesListener listener)
    {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
        {
            // Synchronized because service answers may add to it from different threads.
            private List<ActivatedService> result = Collections.synchronizedList(new ArrayList<ActivatedService>());

            @Override
            protected Void doInBackground(Void... params)
            {
                init();
                final ArrayList<MediaService> services = mediaServicesDirectory.services();
                // The services may answer later, on other threads; the task waits for every answer.
                final CountDownLatch answered = new CountDownLatch(services.size());
                for (int i = 0; i < services.size(); i++)
                {
                    final MediaService service = services.get(i);
                    service.isActivated(new ServiceActivatedCallback()
                    {
                        @Override
                        public void serviceActivated(boolean activated, @Nonnull String url)
                        {
                            Log.d(TAG, "Auth uri : " + url);
                            // Every service that answers is added, whatever its activated flag;
                            // its url is logged and kept for the caller.
                            result.add(new ActivatedService(service.name(), url, service));
                            answered.countDown();
                        }
                    }, configuration);
                }
                try
                {
                    // Returns only after every service has answered.
                    answered.await();
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag; onPostExecute then delivers whatever answers
                    // had arrived.
                    Thread.currentThread().interrupt();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the main thread, so the listener is called there, with
                // entries in the order the answers came.
                listener.onReceivedActivatedServices(result);
            }
        };
        task.execute();
    }

    public boolean authenticate(ActivatedService service, String uri)
    {
        final Map<String, String> returnParams = UrlUtils.splitQuery(uri.replace("instantify:", "http:"));
        // The split parameters are copied into a new HashMap, and the service's own answer is
        // returned.
        return service.serviceInstance.authenticate(new HashMap<String, String>(returnParams));
    }


    /**
     * Blocks the calling thread until the service answers or fails, or returns at once if the path
     * is unknown; an empty path means the root. The returned list holds sub-directories first,
     * then media. It is empty after a failure or for a path not seen in an earlier listing.
     */
    public List<OnlineFile> getOnlineFilesInDir(ActivatedService activatedService, final String directoryPath)
    {
        final List<OnlineFile> result = new ArrayList<>();
        final boolean isRoot = directoryPath.equals("");
        // The service answers later, possibly on another thread; the result is returned after that.
        final CountDownLatch albumRead = new CountDownLatch(1);

        // Create a CloudAlbumReadyCallback to handle the events (success/failure) from the Cloud Service
        // This will retrieve the pictures and directories
        final CloudAlbumReadyCallback callback = new CloudAlbumReadyCallback()
        {

            // Both reads below block on their own latches, so this callback returns only after
            // every page of sub-albums and of media has been read.
            @Override
            public void onCloudAlbumReady(@CheckForNull CloudAlbum cloudAlbum)
            {
                // A new CloudAlbum was returned by the Cloud Service
                // This is where you process this new cloudAlbum (and do something with it)
                List<CloudSubAlbum> cloudSubAlbumList = readSubDirectoriesInDirectoryUtil.readAllSubDirectories(cloudAlbum);

                List<CloudMedia> cloudMediaList = readImagesInDirectoryUtil.readAllImages(cloudAlbum);

                // Extract data into result.
                for (CloudSubAlbum subAlbum : cloudSubAlbumList)
                {
                    OnlineFile onlineFile = new OnlineFile();
                    onlineFile.setDirectory(true);
                    if (isRoot)
                    {
                        // Root children are prefixed with the root album's name, and deeper
                        // children with the given path. A root named Photos with sub-album 2015
                        // gives Photos/2015, and listing Photos/2015 with sub-album Trip gives
                        // Photos/2015/Trip.
                        onlineFile.setRelativePath(cloudAlbum.getName() + "/" + subAlbum.getName());
                    }
                    else
                    {
                        onlineFile.setRelativePath(directoryPath + "/" + subAlbum.getName());
                    }
                    result.add(onlineFile);
                    // Recorded so that a later call with this exact path can step into the
                    // sub-album.
                    stringCloudSubAlbumMap.put(onlineFile.getRelativePath(), subAlbum);
                }

                for (CloudMedia cloudMedia : cloudMediaList)
                {
                    // Media entries carry only their full-size and low-resolution URLs, with no
                    // relative path.
                    OnlineFile onlineFile = new OnlineFile();
                    onlineFile.setDirectory(false);
                    onlineFile.setImageFullResolutionUrl(cloudMedia.imageFullResolutionURL());
                    onlineFile.setImageThumbResolutionUrl(cloudMedia.imageLowResolutionURL());
                    result.add(onlineFile);
                }
                // Released after both lists are copied, so the result is complete when the caller
                // resumes.
                albumRead.countDown();
            }
        };

        // Create an ErrorCallback to handle the failure event from the Cloud Service
        ErrorCallback errback = new ErrorCallback()
        {
            @Override
            public void onFailure(@CheckForNull Error error)
            {
                // Nothing was added on failure, so the caller gets an empty list.
                Logger.d(TAG, "getOnlineFilesInRoot().root().onFailure()");
                albumRead.countDown();
            }
        };


        //get the online files either in root dir or in a subdir
        if (isRoot)
        {
            // And here we go call the method root on our service
            activatedService.serviceInstance.root(callback, errback);
        }
        else
        {
            // Only paths produced by an earlier listing are found; any other path returns an empty
            // list at once.
            CloudSubAlbum cloudSubAlbum = stringCloudSubAlbumMap.get(directoryPath);
            if (cloudSubAlbum != null)
            {
                activatedService.serviceInstance.stepInto(cloudSubAlbum, callback, errback);
            }
            else
            {
                albumRead.countDown();
            }
        }

        try
        {
            albumRead.await();
        }
        catch (InterruptedException e)
        {
            // The flag stays set and the caller gets whatever was collected so far.
            Thread.currentThread().interrupt();
        }
        return result;
    }

    /**
     * Each of these four adapters forwards one service callback to its FolderViewControl, so the
     * control receives all of them through plain methods. The album answer and the album-page
     * answer both end in onCloudAlbumReady, told apart by argument type.
     */
    class FolderViewCloudAlbumReadyCallback extends CloudAlbumReadyCallback
    {
        private final FolderViewControl view;

        public FolderViewCloudAlbumReadyCallback(FolderViewControl view)
        {
            this.view = view;
        }

        @Override
        public void onCloudAlbumReady(@CheckForNull CloudAlbum cloudAlbum)
        {
            view.onCloudAlbumReady(cloudAlbum);
        }
    }


    class FolderViewCloudAlbumPageReadyCallback extends CloudAlbumPageReadyCallback
    {
        private final FolderViewControl view;

        public FolderViewCloudAlbumPageReadyCallback(FolderViewControl view)
        {
            this.view = view;
        }

        @Override
        public void onCloudAlbumReady(@CheckForNull CloudAlbumPage cloudAlbumPage)
        {
            view.onCloudAlbumReady(cloudAlbumPage);
        }
    }

    class FolderViewCloudMediaPageReadyCallback extends CloudMediaPageReadyCallback
    {
        private final FolderViewControl view;

        public FolderViewCloudMediaPageReadyCallback(FolderViewControl view)
        {
            this.view = view;
        }


        @Override
        public void onPageReady(@CheckForNull CloudMediaPage cloudMediaPage)
        {
            view.onPageReady(cloudMediaPage);
        }
    }

    class FolderViewErrorCallback extends ErrorCallback
    {
        private final FolderViewControl view;

        public FolderViewErrorCallback(FolderViewControl view)
        {
            this.view = view;
        }

        @Override
        public void onFailure(@CheckForNull Error error)
        {
            view.onFailure(error);
        }
    }

    /**
     * Browses one service's folders. Sub-albums that have been entered are kept on a stack, and
     * the latest album page and media page are held so that their next pages can be requested.
     */
    class FolderViewControl implements CloudSubAlbumViewDelegate
    {
        MediaService mediaService;
        CloudMediaPage currentMediaPage = null;
        List<CloudMediaView> mediaViews = new ArrayList<CloudMediaView>();

        CloudAlbumPage currentAlbumPage = null;
        List<CloudSubAlbumView> cloudSubAlbumViews = new ArrayList<CloudSubAlbumView>();

        Stack<CloudSubAlbum> folderStack = new Stack<CloudSubAlbum>();

        FolderViewCloudAlbumReadyCallback cloudAlbumReadyCallback = new FolderViewCloudAlbumReadyCallback(this);
        FolderViewCloudAlbumPageReadyCallback cloudAlbumPageReadyCallback = new FolderViewCloudAlbumPageReadyCallback
                (this);
        FolderViewCloudMediaPageReadyCallback cloudMediaPageReadyCallback = new FolderViewCloudMediaPageReadyCallback
                (this);
        FolderViewErrorCallback errorCallback = new FolderViewErrorCallback(this);


        public FolderViewControl(MediaService mediaService)
        {
            this.mediaService = mediaService;
            // Only an authenticated service has its root requested here.
            if (this.mediaService.isAuthentificated())
                this.mediaService.root(cloudAlbumReadyCallback, errorCallback);
        }


        /**
         * CloudSubAlbumViewDelegate implementation
         */

        @Override
        public void onClicked(CloudSubAlbum cloudSubAlbum)
        {
            // Pushed before the request, so the top of the stack is the folder last stepped into.
            folderStack.push(cloudSubAlbum);
            mediaService.stepInto(cloudSubAlbum, cloudAlbumReadyCallback, errorCallback);
        }

        /**
         * CloudSubAlbumViewDelegate implementation done
         */


        /**
         * DJinn callbacks
         */

        public void onCloudAlbumReady(CloudAlbum cloudAlbum)
        {
            // A new album asks for its first sub-album page and its first media page; the two
            // answers arrive separately, through the page callbacks below.
            cloudAlbum.getName();

            // Here we say to the cloudAlbum should begin it's magic and gives us the first page
            cloudAlbum.firstCloudAlbumPage(cloudAlbumPageReadyCallback, errorCallback);

            // And the album will also give the first media page
            cloudAlbum.firstCloudMediaPage(cloudMediaPageReadyCallback, errorCallback);
        }

        /**
         * called by cloudAlbum
         */

        public void onCloudAlbumReady(CloudAlbumPage cloudAlbumPage)
        {
            // Replaces rather than appends: each sub-album page swaps out the views of the
            // previous one, and each view reports clicks back to this control.
            cloudSubAlbumViews.clear();
            for (CloudSubAlbum s : cloudAlbumPage.current())
                cloudSubAlbumViews.add(new CloudSubAlbumView(s, this));
            currentAlbumPage = cloudAlbumPage;

            refreshUI();
        }

        public void onPageReady(CloudMediaPage cloudMediaPage)
        {
            // As with sub-albums, only the latest media page is kept in the views.
            mediaViews.clear();
            for (CloudMedia m : cloudMediaPage.current())
                mediaViews.add(new CloudMediaView(m));
            currentMediaPage = cloudMediaPage;

            refreshUI();
        }

        public void onFailure(Error err)
        {
        }

        /**
         * Leaves the current folder for its parent. From a first-level folder or with an empty
         * stack, this reloads the root.
         */
        public void onClickedBack()
        {
            // With stack A, B this pops B and steps into A; with stack A alone it pops A and loads
            // the root.
            if (!folderStack.isEmpty())
                folderStack.pop();
            if (folderStack.isEmpty())
                mediaService.root(cloudAlbumReadyCallback, errorCallback);
            else
                mediaService.stepInto(folderStack.peek(), cloudAlbumReadyCallback, errorCallback);
        }

        /**
         * Reads both current pages, so the first sub-album page and the first media page must have
         * arrived. Each list advances only while its page reports a next page.
         */
        public void onScrollToEnd()
        {
            if (currentMediaPage.hasNext())
                currentMediaPage.next(cloudMediaPageReadyCallback, errorCallback);

            if (currentAlbumPage.hasNext())
                currentAlbumPage.next(cloudAlbumPageReadyCallback, errorCallback);
        }

        private void refreshUI()
        {
        }

        /**
         * DJinn callbacks done
         */
    }

    interface CloudSubAlbumViewDelegate
    {
        public void onClicked(CloudSubAlbum cloudSubAlbum);
    }

    /**
     * Holds one sub-album; userClickedMe hands it to the delegate, which in FolderViewControl
     * pushes it and steps into it.
     */
    class CloudSubAlbumView
    {
        public CloudSubAlbum subAlbum;
        private CloudSubAlbumViewDelegate delegate;


        public CloudSubAlbumView(CloudSubAlbum subAlbum, CloudSubAlbumViewDelegate delegate)
        {
            this.subAlbum = subAlbum;
            this.delegate = delegate;
        }

        public void userClickedMe()
        {
            delegate.onClicked(subAlbum);
        }
    }

    class CloudMediaView
    {
        public CloudMedia media;

        public CloudMediaView(CloudMedia media)
        {
            this.media = media;
        }
    }

    /**
     * Gathers every sub-album page of an album into one list, blocking the caller until paging
     * stops.
     */
    private static class ReadSubDirectoriesInDirectoryUtil
    {

        public List<CloudSubAlbum> readAllSubDirectories(CloudAlbum cloudAlbum)
        {
            // Returned once the page callbacks have filled it.
            final ArrayList<CloudSubAlbum> cloudSubAlbums = new ArrayList<>();

            readAllSubDirectoriesFirstPage(cloudSubAlbums, cloudAlbum);

            return cloudSubAlbums;
        }

        /**
         * Paging stops and the latch is released on a failure, on an empty or null page, or on a
         * page with no next page. A failure after some pages leaves the list holding those pages.
         */
        private void readAllSubDirectoriesFirstPage(final ArrayList<CloudSubAlbum> cloudSubAlbums, CloudAlbum cloudAlbum)
        {
            // Released when paging stops, so this returns only after the last page.
            final CountDownLatch lastPage = new CountDownLatch(1);

            final ErrorCallback errorCallback = new ErrorCallback()
            {
                @Override
                public void onFailure(@CheckForNull Error error)
                {
                    Logger.d(TAG, "readAllSubDirectoriesFirstPage().firstCloudAlbumPage().onFailure()");
                    lastPage.countDown();
                }
            };

            final CloudAlbumPageReadyCallback pageReadyCallback = new CloudAlbumPageReadyCallback()
            {
                @Override
                public void onCloudAlbumReady(@CheckForNull CloudAlbumPage cloudAlbumPage)
                {
                    ArrayList<CloudSubAlbum> current = cloudAlbumPage.current();

                    // Check if there were any recieved subAlbums
                    // If there isn't, there is no reason to continue

                    if (current != null && current.size() > 0)
                    {
                        // There's something to process, let's do it
                        cloudSubAlbums.addAll(current);

                        // The same callback object is passed on, so every later page runs this
                        // handler and the latch is released only once, at the end.
                        if (cloudAlbumPage.hasNext())
                        {
                            // and let's wait for the NEXT page
                            readAllSubDirectoriesNextPage(cloudAlbumPage, errorCallback, this);
                            return;
                        }
                    }
                    lastPage.countDown();
                }
            };
            // This thread then waits until the handler or the error callback releases the latch.
            cloudAlbum.firstCloudAlbumPage(pageReadyCallback, errorCallback);
            try
            {
                lastPage.await();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }

        private void readAllSubDirectoriesNextPage(CloudAlbumPage cloudAlbumPage, ErrorCallback errorCallback,
                                                   CloudAlbumPageReadyCallback pageReadyCallback)
        {
            cloudAlbumPage.next(pageReadyCallback, errorCallback);
        }
    }

    /**
     * Mirrors the sub-album reader for media: all media pages are gathered into one list, with the
     * same stop rules and the same blocking wait.
     */
    private static class ReadImagesInDirectoryUtil
    {

        public List<CloudMedia> readAllImages(CloudAlbum cloudAlbum)
        {
            final ArrayList<CloudMedia> cloudMedia = new ArrayList<>();

            readAllImagesFirstPage(cloudMedia, cloudAlbum);

            return cloudMedia;
        }

        private void readAllImagesFirstPage(final ArrayList<CloudMedia> cloudMedia, CloudAlbum cloudAlbum)
        {
            final CountDownLatch lastPage = new CountDownLatch(1);
            final ErrorCallback errorCallback = new ErrorCallback()
            {
                @Override
                public void onFailure(@CheckForNull Error error)
                {
                    Logger.d(TAG, "ReadImagesInDirectoryUtil.readAllImagesFirstPage().firstCloudMediaPage()" +
                            ".onFailure()");
                    lastPage.countDown();
                }
            };
            final CloudMediaPageReadyCallback pageReadyCallback = new CloudMediaPageReadyCallback()
            {
                @Override
                public void onPageReady(@CheckForNull CloudMediaPage cloudMediaPage)
                {
                    ArrayList<CloudMedia> current = cloudMediaPage.current();

                    // Check if there were any recieved media
                    // If there isn't, there is no reason to continue

                    if (current != null && current.size() > 0)
                    {
                        // There's something to process, let's do it
                        cloudMedia.addAll(current);

                        // Passing this handler on keeps one handler for all pages, so the latch is
                        // counted down once.
                        if (cloudMediaPage.hasNext())
                        {
                            // and let's wait for the NEXT page
                            readAllImagesNextPage(cloudMediaPage, errorCallback, this);
                            return;
                        }
                    }
                    lastPage.countDown();
                }
            };
            cloudAlbum.firstCloudMediaPage(pageReadyCallback, errorCallback);
            try
            {
                lastPage.await();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }


        public void readAllImagesNextPage(CloudMediaPage cloudMediaPage, ErrorCallback errorCallback,
                                          CloudMediaPageReadyCallback pageReadyCallback)
        {
            cloudMediaPage.next(pageReadyCallback, errorCallback);
        }


    }

    /**
     * Immutable pairing of a service with its name and the url its activation check reported.
     */
    public static class ActivatedService
    {
        public final String name;
        public final String url;
        public final MediaService serviceInstance;

        public ActivatedService(String name, String url, MediaService serviceInstance)
        {
            this.name = name;
            this.url = url;
            this.serviceInstance = serviceInstance;
        }
    }

    public interface ActivatedServicesListener
    {
        /**
         * Called on the main thread from onPostExecute.
         */
        public void onReceivedActivatedServices(List<ActivatedService> activatedServices);
    }

}
