// Stand-in for the bravobit android-ffmpeg library's exception (library not served): thrown by
// FFmpeg.execute while another command is still running.
package nl.bravobit.ffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
