/*
 * Shows one remote file service as a picker tab, browsing its directories in a zoomable list and
 * returning the selected files as full-resolution URLs. Access depends on a login token stored in
 * the internal config under a key built from the service name. init reads that token; when the tab
 * becomes visible without one, a dialog offers WebLoginActivity, and its result saves the token
 * and calls setupViews. setupViews builds the list and starts the loader at the root path. The
 * adapter moves between directories by calling createLoader through LoaderRemote, and each
 * finished load shows its directory. setService must be called before init or toString, because
 * both read the service name.
 */
package com.pelmetia.ui.pickPhotos.tabs;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmetia.R;
import com.pelmetia.data.entities.OnlineFile;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.events.EventDisplayTitleTab;
import com.pelmetia.events.EventSizeChanged;
import com.pelmetia.events.EventSizeChangedUpdateFavIcon;
import com.pelmetia.logic.RestLibManager;
import com.pelmetia.ui.BaseFragment;
import com.pelmetia.ui.orange.login.WebLoginActivity;
import com.pelmetia.ui.orange.login.WebLoginConnectionDialogFactory;
import com.pelmetia.ui.orange.onlineFilesTab.LoaderRemote;
import com.pelmetia.ui.orange.onlineFilesTab.OnlineFileLoader;
import com.pelmetia.ui.orange.onlineFilesTab.PickPhotosOnlineFilesAdapter;
import com.pelmetia.ui.pickPhotos.IPickPhotoFragment;
import com.pelmetia.ui.pickPhotos.tabs.adapters.PauseOnFastFlingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import thirdParty.zoomRecyclerView.ZoomRecyclerView;
import thirdParty.zoomRecyclerView.layout.HeaderLinearLayoutManager;
import thirdParty.zoomRecyclerView.zoom.ZoomInDetector;

import utils.DelayedClickListener;
import utils.Logger;
import utils.PlatformUtils;

public class PickPhotosOnlineFileFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Void>, LoaderRemote, IPickPhotoFragment
{
    private static final String TAG = PickPhotosOnlineFileFragment.class.getSimpleName();

    protected ZoomRecyclerView rv_pick_photos;
    /**
     * Progress overlay shown while a directory loader runs and hidden when it finishes or the tab
     * is hidden.
     */
    protected ViewGroup fl_progress;

    private PickPhotosOnlineFilesAdapter onlineFilesAdapter;
    private AtomicBoolean fragmentDestroyed = new AtomicBoolean(false);

    private HeaderLinearLayoutManager linearLayoutManager;
    private PauseOnFastFlingListener pauseOnFastFlingListener;
    private HeaderLinearLayoutManager.ChangeZoomListener changeZoomListener;
    /**
     * Set through setService before use. Its name keys the stored token and the loader arguments,
     * and its url opens the login page.
     */
    private RestLibManager.ActivatedService service;
    /**
     * True once a token exists, whether init found it or onActivityResult just saved it.
     */
    private boolean userLoggedOnThisService;
    /**
     * Set when a load finishes. It stops setupViews from running again the next time the tab is
     * shown, and lets hiding the tab cancel the loader.
     */
    private boolean rootLoaded;
    /**
     * These four views belong to the host activity, not to this fragment's layout, and init looks
     * them up.
     */
    private ImageView img_back;
    private TextView txt_title;
    private ViewGroup ll_tabs_container;
    private ViewGroup tb_pick_photos_directory_tab;
    private List<String> inputSelectedImages;

    public void removeGesture(boolean remove)
    {
        if (!remove)
        {
            // Removed first, so repeated calls keep a single copy of the listener.
            rv_pick_photos.removeOnScrollListener(pauseOnFastFlingListener);
            rv_pick_photos.addOnScrollListener(pauseOnFastFlingListener);
        }
        else
        {
            rv_pick_photos.removeOnScrollListener(pauseOnFastFlingListener);
            // Drops every scroll listener on the list, including any added elsewhere, and puts an
            // empty listener in their place.
            rv_pick_photos.clearOnScrollListeners();
            rv_pick_photos.addOnScrollListener(new RecyclerView.OnScrollListener() { });
        }
    }

    @Override
    public String toString()
    {
        // Returns the service name, so service has to be set before anything calls this.
        return service.name;
    }

    @Override
    public void onPauseSafe()
    {
        // Paired with register in onResumeSafe. EventBus rejects registering the same subscriber
        // twice, so the two calls must stay balanced.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResumeSafe()
    {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroySafe()
    {
        super.onDestroySafe();
        fragmentDestroyed.set(true);
    }

    @Subscribe
    public void onEvent(EventSizeChanged event)
    {
        Logger.d(TAG, "onEvent(EventSizeChanged) " + event.toString());

        // The grid is set up only once the user is logged in on this service.
        if (linearLayoutManager == null)
        {
            return;
        }

        int size = event.getSize();
        switch (size)
        {
            case EventSizeChanged.SIZE_SMALL:
                removeGesture(false);
                linearLayoutManager.changeZoom(HeaderLinearLayoutManager.Zoom.X1);
                break;

            case EventSizeChanged.SIZE_MEDIUM:
                removeGesture(false);
                linearLayoutManager.changeZoom(HeaderLinearLayoutManager.Zoom.X2);
                break;

            case EventSizeChanged.SIZE_LARGE:
                removeGesture(true);
                linearLayoutManager.changeZoom(HeaderLinearLayoutManager.Zoom.X3);
                break;
        }
    }

    @Subscribe
    public void onEvent(EventDisplayTitleTab event)
    {
        Logger.d(TAG, "onEvent(EventDisplayTitleTab) " + event.toString());

        // A non-empty title means a subdirectory is shown: the activity's tab strip is swapped for
        // the directory bar showing that title. An empty title restores the tab strip and the
        // default label. The activity views used here come from init.
        if(!event.getTitle().equals(""))
        {
            txt_title.setText(event.getTitle());
            ll_tabs_container.setVisibility(View.GONE);
            tb_pick_photos_directory_tab.setVisibility(View.VISIBLE);
        }
        else
        {
            txt_title.setText(PlatformUtils.getString(R.string.tab_orange));
            ll_tabs_container.setVisibility(View.VISIBLE);
            tb_pick_photos_directory_tab.setVisibility(View.GONE);
        }
    }

    @Override
    protected void init()
    {
        super.init();

        ButterKnife.bind(this, inflatedView);

        // Any non-null value counts as logged in; only a missing entry leaves
        // userLoggedOnThisService false.
        String serviceToken = DaoFactory.get().getInternalConfigDao().readString("SERVICE_LOGIN_RESULT_URL_DB_PREFIX_KEY:" + service.name);
        userLoggedOnThisService = serviceToken != null;

        // Looked up in the activity, so they must exist in its layout. This fragment only toggles
        // them, sets the title and handles the back click.
        ll_tabs_container = (ViewGroup)getActivity().findViewById(R.id.ll_tabs_container);
        tb_pick_photos_directory_tab = (ViewGroup)getActivity().findViewById(R.id.tb_pick_photos_directory_tab);

        img_back = (ImageView)getActivity().findViewById(R.id.img_back);
        txt_title = (TextView)getActivity().findViewById(R.id.txt_title);
    }

    @Override
    protected void setListeners()
    {
        super.setListeners();

        img_back.setOnClickListener(new View.OnClickListener()
        {
            private DelayedClickListener.DelayedClickHandler delayedClickHandler = new DelayedClickListener.DelayedClickHandler();

            @Override
            public void onClick(View v)
            {
                if(!delayedClickHandler.isSafe())
                {
                    return;
                }

                // Example: "a/b/c" goes to "a/b". A path with no slash goes to the root "".
                String currentDirectoryPath = onlineFilesAdapter.getDirectoryPath();
                String parentDirectoryPath = currentDirectoryPath.contains("/") ? currentDirectoryPath.substring(0, currentDirectoryPath.lastIndexOf("/")) : "";
                onlineFilesAdapter.displayUpdatedDirectory(parentDirectoryPath);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 2211 is the request code used when setUserVisibleHint starts WebLoginActivity. Cancelled
        // results and other request codes are ignored.
        if(resultCode == Activity.RESULT_OK && requestCode == 2211)
        {
            String serviceToken = data.getStringExtra("SERVICE_RESPONSE_RESULT_URL_KEY");
            userLoggedOnThisService = true;

            // Saved under the same key that init and onCreateLoader read, so later visits and new
            // loaders treat the user as logged in.
            DaoFactory.get().getInternalConfigDao().saveString("SERVICE_LOGIN_RESULT_URL_DB_PREFIX_KEY:" + service.name, serviceToken);

            // Builds the list and starts loading the root now, rather than waiting for the next
            // visibility change.
            setupViews();
        }
    }

    private void setupViews()
    {
        // Same rules as for size events: X3 removes the fling listener and any other zoom restores
        // it. The zoom's enum position is posted for the icon update.
        changeZoomListener = new HeaderLinearLayoutManager.ChangeZoomListener()
        {
            @Override
            public void onChangeZoom(HeaderLinearLayoutManager.Zoom zoom)
            {
                EventBus.getDefault().post(new EventSizeChangedUpdateFavIcon(zoom.ordinal()));

                switch (zoom)
                {
                    default:
                        removeGesture(false);
                        break;

                    case X3:
                        removeGesture(true);
                        break;
                }
            }
        };

        // Starts at X1, the zoom that matches the small size.
        linearLayoutManager = new HeaderLinearLayoutManager(HeaderLinearLayoutManager.Zoom.X1);
        rv_pick_photos.setLayoutManager(linearLayoutManager);

        rv_pick_photos.setZoomInDetector(ZoomInDetector.newInstance(activity, linearLayoutManager));
        linearLayoutManager.setChangeZoomListener(changeZoomListener);

        pauseOnFastFlingListener = new PauseOnFastFlingListener(rv_pick_photos, true, true);
        rv_pick_photos.addOnScrollListener(pauseOnFastFlingListener);

        // The adapter receives this fragment as its LoaderRemote, so opening a directory goes back
        // through createLoader.
        onlineFilesAdapter = new PickPhotosOnlineFilesAdapter(getActivity(), fragmentDestroyed, this, service.name, inputSelectedImages);
        rv_pick_photos.setAdapter(onlineFilesAdapter);

        // The empty path loads the service's root directory.
        createLoader(service.name, "");
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args)
    {
        switch (id)
        {
            // LOADER_ID is the only loader id this fragment uses. Any other id gets null.
            case OnlineFileLoader.LOADER_ID:
                fl_progress.setVisibility(View.VISIBLE);

                // The token is read again for each loader, so a token saved after login reaches
                // the next loader.
                String serviceToken = DaoFactory.get().getInternalConfigDao().readString("SERVICE_LOGIN_RESULT_URL_DB_PREFIX_KEY:" + service.name);
                return new OnlineFileLoader(getActivity(), args, service, serviceToken);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data)
    {
        switch (loader.getId())
        {
            case OnlineFileLoader.LOADER_ID:
                fl_progress.setVisibility(View.GONE);

                // The adapter shows the directory that this loader was created for, read back from
                // the loader itself.
                onlineFilesAdapter.displayUpdatedDirectory(((OnlineFileLoader) loader).getDirectoryPath());
                rootLoaded = true;

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) { }

    @Override
    public void createLoader(String serviceName, String directoryPath)
    {
        // initLoader reuses a live loader with the same id and ignores new arguments. The old one
        // is destroyed first so the new directory path takes effect.
        getLoaderManager().destroyLoader(OnlineFileLoader.LOADER_ID);

        Bundle bundle = new Bundle();
        bundle.putString(OnlineFileLoader.SERVICE_KEY, serviceName);
        bundle.putString(OnlineFileLoader.DIRECTORY_PATH_KEY, directoryPath);

        getLoaderManager().initLoader(OnlineFileLoader.LOADER_ID, bundle, this);
    }

    @Override
    public void cancelLoader()
    {
        // After destroyLoader, the loader's callbacks are no longer delivered, so onLoadFinished
        // does not run for it.
        getLoaderManager().destroyLoader(OnlineFileLoader.LOADER_ID);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Showing the tab either asks for login, or builds the list if no load has finished yet.
        // Hiding it after a finished load hides the progress and destroys the loader.
        if(isVisibleToUser)
        {
            if (!userLoggedOnThisService)
            {
                // onConnect opens the login page for this service with request code 2211, and
                // onActivityResult handles the reply. Cancelling leaves the list without an
                // adapter, and the dialog appears again the next time the tab is shown.
                WebLoginConnectionDialogFactory.OrangeConnectionDialogListener listener = new WebLoginConnectionDialogFactory.OrangeConnectionDialogListener()
                {
                    @Override
                    public void onConnect()
                    {
                        Intent intent = new Intent(getActivity(), WebLoginActivity.class);
                        intent.putExtra(WebLoginActivity.LOGIN_URL_KEY, service.url);
                        intent.putExtra(WebLoginActivity.SERVICE_NAME_KEY, service.name);
                        startActivityForResult(intent, 2211);
                    }

                    @Override
                    public void onCancel() { }
                };

                WebLoginConnectionDialogFactory.create(getActivity(), listener, service.name).show();
            }
            else
            {
                if (!rootLoaded)
                {
                    setupViews();
                }
            }
        }
        else
        {
            // Before any load has finished, hiding the tab leaves the running loader and its
            // progress overlay untouched.
            if(rootLoaded)
            {
                fl_progress.setVisibility(View.GONE);
                cancelLoader();
            }
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.pick_photos_orange_tab_fragment;
    }

    public void setService(RestLibManager.ActivatedService service)
    {
        this.service = service;
    }

    @Override
    public void setInputSelectedImages(List<String> inputSelectedImages)
    {
        this.inputSelectedImages = inputSelectedImages;
    }

    @Override
    public List<String> getOutputSelectedImages()
    {
        List<String> outputSelectedImages = new ArrayList<>();
        // No adapter exists before setupViews, so an empty list is returned.
        if(onlineFilesAdapter == null)
        {
            return outputSelectedImages;
        }

        for(OnlineFile onlineFile : onlineFilesAdapter.getSelectedImages())
        {
            // Each selected file is reported by its full-resolution URL, in the order the adapter
            // returns them.
            outputSelectedImages.add(onlineFile.getImageFullResolutionUrl());
        }
        return outputSelectedImages;
    }

    @Override
    public void clearSelectedImages()
    {
        // Nothing to clear until setupViews has built the adapter.
        if(onlineFilesAdapter == null)
        {
            return;
        }

        onlineFilesAdapter.resetChecks();
        // resetChecks alone does not redraw. The notify makes the visible rows drop their checks.
        onlineFilesAdapter.notifyDataSetChanged();
    }
}
