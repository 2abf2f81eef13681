// Stand-in for the bravobit android-ffmpeg library's response handler (library not served):
// the callbacks FFmpeg.execute delivers on the main thread.
package nl.bravobit.ffmpeg;

public interface FFcommandExecuteResponseHandler {
    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
