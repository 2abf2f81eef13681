/*
 * Opens the app from a deep link. In the background it initialises the app, then starts a Branch
 * session for the link and takes the link's URI path as a search code. A second background task
 * fetches the watermark for that code, plus a song when the watermark names a default Spotify id.
 * MainActivity then opens with those as extras, or with an error toast when any step fails. Both
 * outcomes keep the splash visible for at least 2000 ms from onStart. Each asynchronous step
 * checks isFinishing first and stops once the activity is leaving.
 */
package com.pelmetia.ui.splash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import butterknife.ButterKnife;

import com.pelmetia.InstantifyApplication;
import com.pelmetia.R;
import com.pelmetia.data.entities.Song;
import com.pelmetia.data.entities.Watermark;
import com.pelmetia.downloadAudios.InstantifyAudioUtils;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.logic.imageOperations.ImageOperationManager;
import com.pelmetia.ui.BaseActivity;
import com.pelmetia.ui.main.MainActivity;
import com.pelmetia.ui.watermarks.InstantifyWatermarkUtils;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

import utils.AndroidFileSystem;
import utils.Logger;
import utils.PlatformUtils;

public class SplashActivityDeepLink extends BaseActivity
{
    private static final String TAG = SplashActivityDeepLink.class.getSimpleName();

    /**
     * The handler runs on the main looper, so the delayed navigation runs on the UI thread.
     */
    private Handler handler;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_splash_deep_link;
    }

    public SplashActivityDeepLink()
    {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreateFinished()
    {
        super.onCreateFinished();
    }

    @Override
    protected void init()
    {
        super.init();
        ButterKnife.bind(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // BEFORE is when this load began. Every later step measures elapsed time from it to
        // enforce the 2000 ms minimum, and each onStart takes a fresh value.
        final long BEFORE = System.currentTimeMillis();
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                // Initialisation blocks, so it runs off the main thread before Branch is used.
                InstantifyApplication.initialiseSynchronus();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);

                if(isFinishing())
                {
                    return;
                }

                // The session is started with the link URI of the current intent; onNewIntent
                // keeps that URI up to date.
                Branch.getInstance().initSession(new Branch.BranchReferralInitListener()
                {
                    @Override
                    public void onInitFinished(JSONObject referringParams, BranchError error)
                    {
                        if(isFinishing())
                        {
                            return;
                        }
                        String searchCode = null;
                        // On a Branch error searchCode stays null, which leads to the failure path
                        // below.
                        if (error != null)
                        {
                            Logger.ec(TAG, "onInitFinished()", new RuntimeException(error.getErrorCode() + ") " + error.getMessage()));
                        }
                        else
                        {
                            searchCode = getIntent().getData().getPath();

                            if (searchCode != null)
                            {
                                // Every "/" is removed, so a path such as "/abc123" becomes the
                                // code "abc123".
                                searchCode = searchCode.replace("/", "");
                            }
                        }

                        if (searchCode != null)
                        {
                            startWorkerForWatermarkAndAudioDownload(BEFORE, searchCode);
                        }
                        else
                        {
                            onFailGoToMainScreen((int) (System.currentTimeMillis() - BEFORE));
                        }
                    }

                }, getIntent().getData(), SplashActivityDeepLink.this);
            }
        }.execute();
    }

    /**
     * Fetches the deep link's watermark and optional song in the background, then builds the
     * MainActivity intent. BEFORE is passed in so the minimum splash time counts from the original
     * onStart.
     */
    private void startWorkerForWatermarkAndAudioDownload(final long BEFORE, final String searchCode)
    {
        new AsyncTask<Void, Void, Void>()
        {
            // These fields are written in doInBackground and read in onPostExecute; AsyncTask
            // makes the background writes visible on the UI thread.
            Watermark watermark;
            Song      song;

            @Override
            protected Void doInBackground(Void... voids)
            {
                InstantifyApplication.initialiseSynchronus();

                watermark = new InstantifyWatermarkUtils().getWatermarkDontSaveDownloadResourcesAsTemporary(searchCode);

                if(watermark != null && watermark.getDefaultSpotifyId() != null)
                {
                    // The song is fetched into the temp directory, and only when the watermark
                    // carries a default Spotify id.
                    song = InstantifyAudioUtils.getSpotifySongEnsureIsUsable(watermark.getDefaultSpotifyId(), AndroidFileSystem.getTempDir());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);

                if(isFinishing())
                {
                    return;
                }

                Intent goMain = new Intent(SplashActivityDeepLink.this, MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity, so that
                // instance takes the deep link.
                goMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                boolean succeeded = false;
                // Success depends only on the watermark; a missing song still counts as success.
                if(watermark != null)
                {
                    goMain.putExtra("ARG_DEEPLINK_WATERMARK", watermark);

                    // Song is optional
                    if(song != null)
                    {
                        goMain.putExtra("ARG_DEEPLINK_SONG", song);
                    }

                    succeeded = true;
                }

                if(succeeded)
                {
                    onSuccessGoToMainScreen((int) (System.currentTimeMillis() - BEFORE), goMain);
                }
                else
                {
                    onFailGoToMainScreen((int) (System.currentTimeMillis() - BEFORE));
                }
            }
        }.execute();
    }

    /**
     * Waits out whatever remains of the 2000 ms minimum. For example, 700 ms of work posts a 1300
     * ms delay, while 2500 ms of work opens the main screen at once.
     */
    private void onSuccessGoToMainScreen(final int TAKEN_TIME, final Intent goMainScreen)
    {
        if (TAKEN_TIME >= 2000)
        {
            onSuccessGoToMainScreenNow(goMainScreen);
        }
        else
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    onSuccessGoToMainScreenNow(goMainScreen);
                }
            }, 2000 - TAKEN_TIME);
        }
    }

    private void onSuccessGoToMainScreenNow(final Intent goMainScreen)
    {
        // A delayed call may come after the user has left the splash, or after the load that a
        // return to the splash started again has already opened the main screen.
        if(isFinishing())
        {
            return;
        }
        // User values are reset before MainActivity opens with the deep link's extras.
        SessionManager.getINSTANCE().resetUserValues();

        startActivity(goMainScreen);
        finish();
    }

    /**
     * Uses the same 2000 ms minimum as the success path, so a failure does not flash the splash
     * away.
     */
    private void onFailGoToMainScreen(final int TAKEN_TIME)
    {
        if(TAKEN_TIME >= 2000)
        {
            onFailGoToMainScreenNow();
        }
        else
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    onFailGoToMainScreenNow();
                }
            }, 2000 - TAKEN_TIME);
        }
    }

    private void onFailGoToMainScreenNow()
    {
        if(isFinishing())
        {
            return;
        }
        PlatformUtils.showToast(R.string.msg_error_occurred, true);

        Intent goMain = new Intent(this, MainActivity.class);
        goMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SessionManager.getINSTANCE().resetUserValues();
        // Only the failure path starts the image update here; the success path leaves it out.
        ImageOperationManager.getINSTANCE().updateAsync();
        startActivity(goMain);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Replacing the intent makes the next onStart read the new link's URI through getIntent().
        this.setIntent(intent);
    }
}
