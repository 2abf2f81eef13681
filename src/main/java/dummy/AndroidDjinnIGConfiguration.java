/*
 * Provides Android versions of what the DjinnIG cloud configuration asks for: an HTTP client, an
 * activation service, global header handling, a data folder, a logger and a thread launcher. Each
 * factory method builds a new object on every call. The stored Context is used only to find the
 * external cache directory used as the data folder.
 */
package dummy;

import android.content.Context;

import com.ixrora.cloud.DjinnIGConfiguration;
import com.ixrora.cloud.DjinnigAsyncTask;
import com.ixrora.cloud.DjinnigLog;
import com.ixrora.cloud.DjinnigThreadLauncher;
import com.ixrora.cloud.RemoteActivationService;
import com.ixrora.cloud.UIGlobalHttpParametersConfig;
import com.ixrora.djinnihttp.HttpClient;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import utils.Logger;

public class AndroidDjinnIGConfiguration extends DjinnIGConfiguration {

    private Context context;

    public AndroidDjinnIGConfiguration(Context aContext){
        context = aContext;
    }
    @Override
    public HttpClient httpClient() {
        return new AndroidHttpClient();
    }

    @Override
    public RemoteActivationService remoteActivationService() {
        return new AndroidRemoteActivationService();
    }

    @Override
    public UIGlobalHttpParametersConfig uiGlobalHttpParametersConfig() {
        return new AndroidUIGlobalHttpParametersConfig();
    }

    @Nonnull
    @Override
    public String dataFolder() {
        // The external cache directory can be null, for example when shared storage is
        // unavailable. In that case the method throws instead of returning a path.
        File df = context.getExternalCacheDir();
        if (df == null)
        {
            throw new RuntimeException("ExternalCacheDir is null");
        }

        df.mkdirs();

        // If something other than a directory exists at this path, it is deleted and the directory
        // is created again.
        df.mkdir();
        if (!df.isDirectory())
        {
            df.delete();
            df.mkdirs();
        }

        // A missing folder is only logged; the path is still returned.
        if (!df.exists())
        {
            Logger.w("DjinniConf", "DataFolder file does not exist");
        }

        if (!df.canExecute())
        {
            df.setExecutable(true);
        }
        return df.getAbsolutePath();
    }

    @Override
    public DjinnigLog logger() {
        return new DjinnigLog() {
            @Override
            public void log(@Nonnull String message) {
                // Each message is written at debug level under the tag CppDjinnig.
                Logger.d("CppDjinnig", message);
            }
        };
    }

    @Override
    public DjinnigThreadLauncher threadLauncher() {
        return new DjinnigThreadLauncher() {
            // Each threadLauncher() call creates its own pool of 8 threads. Tasks started while
            // all 8 threads are busy wait in the pool's queue.
            private ThreadPoolExecutor mPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(8);

            @Override
            public void startThread(@CheckForNull DjinnigAsyncTask action) {
                // The task runs on the pool, so startThread returns without waiting for it.
                mPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        action.execute();
                    }
                });
            }
        };
    }
}
