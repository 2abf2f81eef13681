package com.pelmetia.ui.splash;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.pelmetia.InstantifyApplication;
import com.pelmetia.R;
import com.pelmetia.database.DaoFactory;
import com.pelmetia.logic.SessionManager;
import com.pelmetia.logic.imageOperations.ImageOperationManager;
import com.pelmetia.ui.BaseActivity;
import com.pelmetia.ui.main.MainActivity;
import com.pelmetia.ui.welcome.WelcomeActivity;

/**
 * Launcher splash. It initialises the app, resets the session and starts the image update in the
 * background, then opens WelcomeActivity until MainActivity has marked it as seen, else MainActivity.
 */
public class SplashActivityLauncher extends BaseActivity
{
    private Handler handler;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_splash_deep_link;
    }

    public SplashActivityLauncher()
    {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreateFinished()
    {
        super.onCreateFinished();
        final long BEFORE = System.currentTimeMillis();
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                InstantifyApplication.initialiseSynchronus();
                SessionManager.getINSTANCE().resetUserValues();
                ImageOperationManager.getINSTANCE().updateAsync();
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

                final int TAKEN_TIME = (int) (System.currentTimeMillis() - BEFORE);
                // The splash holds for 4000 ms on the handler, so the main thread stays free.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        goToMainScreen(TAKEN_TIME);
                    }
                }, 4000);
            }
        }.execute();
    }

    private void goToMainScreen(final int TAKEN_TIME)
    {
        // This runs 4000 ms after onPostExecute. TAKEN_TIME was measured before that wait, so the
        // top-up below still applies. For example, 500 ms of work gives 4000 ms plus a 1500 ms delay.
        if(TAKEN_TIME >= 2000)
        {
            goToMainScreenNow();
        }
        else
        {
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    goToMainScreenNow();
                }
            }, 2000 - TAKEN_TIME);
        }
    }

    private void goToMainScreenNow()
    {
        // The delayed call may come after the user has left the splash.
        if(isFinishing())
        {
            return;
        }
        // Unlike the deep-link splash, no CLEAR_TOP flag is set here.
        Intent goMain = new Intent(this, DaoFactory.get().getInternalConfigDao().readInt("USER_PASSED_THROUGH_WELCOME_SCREENS_KEY", 0) == 1 ? MainActivity.class : WelcomeActivity.class);
        startActivity(goMain);
        finish();
    }
}
