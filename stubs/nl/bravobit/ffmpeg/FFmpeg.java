// Stand-in for the bravobit android-ffmpeg library (not served by any registry): runs the host's
// ffmpeg binary (Debian's /usr/bin/ffmpeg) with the given arguments on a worker thread and
// delivers the handler's callbacks on the main thread, one command at a time.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import nl.bravobit.ffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

public class FFmpeg {
    private static final String BINARY = "/usr/bin/ffmpeg";
    private static FFmpeg instance;

    private boolean running;

    /**
     * The context is ignored in this stub, which runs the host's binary instead of one unpacked
     * into the app's files.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Only checks that the host binary is executable, where the library checks the device's CPU
     * and its own bundled ffmpeg binary.
     */
    public boolean isSupported() {
        return new File(BINARY).canExecute();
    }

    public synchronized void execute(final String[] cmd, final FFcommandExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() { public void run() { handler.onStart(); } });
                final StringBuilder output = new StringBuilder();
                boolean success = false;
                try {
                    List<String> command = new ArrayList<>();
                    command.add(BINARY);
                    for (String arg : cmd) {
                        command.add(arg);
                    }
                    Process process = new ProcessBuilder(command).redirectErrorStream(true)
                            .redirectInput(new File("/dev/null")).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        final String progress = line;
                        output.append(line).append('\n');
                        post(new Runnable() { public void run() { handler.onProgress(progress); } });
                    }
                    success = process.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e.getMessage());
                }
                synchronized (FFmpeg.this) {
                    running = false;
                }
                final boolean succeeded = success;
                post(new Runnable() {
                    public void run() {
                        if (succeeded) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg").start();
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
