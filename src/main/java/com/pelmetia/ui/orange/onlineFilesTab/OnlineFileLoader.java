/*
 * Fetches one remote directory's listing in the background and stores it in the session's
 * explored-files cache instead of returning it, so loadInBackground yields null. A directory
 * already in the cache is skipped. Otherwise the service is authenticated with the login result
 * URL, and on success the listing is fetched and saved under the service key and path. The
 * constructor reads that path and key from the bundle under DIRECTORY_PATH_KEY and SERVICE_KEY.
 */
package com.pelmetia.ui.orange.onlineFilesTab;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.pelmetia.data.entities.OnlineFile;
import com.pelmetia.logic.RestLibManager;
import com.pelmetia.logic.SessionManager;

import java.util.List;

import utils.Logger;

public class OnlineFileLoader extends AsyncTaskLoader<Void>
{
    private static final String TAG = OnlineFileLoader.class.getSimpleName();

    public static final String DIRECTORY_PATH_KEY = "DIRECTORY_PATH_KEY";
    public static final String SERVICE_KEY = "SERVICE_KEY";
    public static final int LOADER_ID = 1012;
    private RestLibManager.ActivatedService service;
    private String directoryPath;
    private String serviceKey;
    private String resultUrl;

    public OnlineFileLoader(Context context, Bundle bundle, RestLibManager.ActivatedService service, String resultUrl)
    {
        super(context);
        this.directoryPath = bundle.getString(DIRECTORY_PATH_KEY);
        this.serviceKey = bundle.getString(SERVICE_KEY);
        this.service = service;
        this.resultUrl = resultUrl;
    }

    @Override
    public Void loadInBackground()
    {
        // The cache check comes before authentication, so an explored directory is never fetched
        // again.
        if (!SessionManager.getINSTANCE().getExploredOnlineFiles().wasDirectoryExplored(serviceKey, directoryPath))
        {
            boolean authenticated = SessionManager.getINSTANCE().getRestLibManager().authenticate(service, resultUrl);

            if (authenticated)
            {
                List<OnlineFile> newData = SessionManager.getINSTANCE().getRestLibManager().getOnlineFilesInDir(service, directoryPath);
                SessionManager.getINSTANCE().getExploredOnlineFiles().updateExploredOnlineFiles(serviceKey, directoryPath, newData);
            }
            else
            {
                // Nothing is cached on failure, so the directory stays unexplored and a later
                // request tries again.
                Logger.d(TAG, "loadInBackground() authenticated = false !!");
            }
        }

        return null;
    }

    public String getDirectoryPath()
    {
        return directoryPath;
    }

    @Override
    protected void onStartLoading()
    {
        super.onStartLoading();
        // forceLoad runs on every start, because the loader keeps no result of its own to deliver
        // instead.
        forceLoad();
    }
}
