/*
 * Sends GET and POST through one request method. It opens an HttpURLConnection, copies every
 * header, writes an optional UTF-8 body and branches on the status code. A status below 400 has
 * its body read in full and passed to the callback. A status of 400 or more, or any IOException,
 * goes through fail, which wraps an error type and a message in an Error's infos map. The call
 * blocks until the answer is read, and the connection is disconnected in finally whenever one was
 * opened.
 */
package dummy;

import com.ixrora.djinnihttp.Error;
import com.ixrora.djinnihttp.ErrorCallback;
import com.ixrora.djinnihttp.HttpCallback;
import com.ixrora.djinnihttp.HttpClient;
import com.ixrora.djinnihttp.KnownErrorType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Performs the cloud library's requests with HttpURLConnection on the calling thread. The body of
 * a 2xx/3xx answer goes to the callback; anything else to the error callback, with the error type
 * and message in its infos.
 */
public class AndroidHttpClient extends HttpClient {

    @Override
    public void get(@Nonnull String url, @Nonnull HashMap<String, String> headers, @CheckForNull HttpCallback callback, @CheckForNull ErrorCallback errorCallback) {
        // A null content writes no body and never sets doOutput, so GET sends no request body.
        request("GET", url, null, headers, callback, errorCallback);
    }

    @Override
    public void post(@Nonnull String url, @Nonnull String content, @Nonnull HashMap<String, String> headers, @CheckForNull HttpCallback callback, @CheckForNull ErrorCallback errorCallback) {
        request("POST", url, content, headers, callback, errorCallback);
    }

    private void request(String method, String url, String content, HashMap<String, String> headers, HttpCallback callback, ErrorCallback errorCallback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (content != null) {
                // doOutput must be set before getOutputStream; the stream is closed before the
                // response code is requested.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(content.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request if it has not gone yet, so connection failures
            // surface here as IOException.
            int code = connection.getResponseCode();
            // Status 400 and above fails; for example a 404 gives the message "404" followed by
            // the server's reason phrase, while any lower status is read as a success.
            if (code >= 400) {
                fail(errorCallback, KnownErrorType.HTTPERROR, code + " " + connection.getResponseMessage());
                return;
            }
            // The body is read even when no callback is set.
            String body = read(connection.getInputStream());
            if (callback != null) {
                callback.onComplete(body);
            }
        } catch (IOException e) {
            // getMessage can be null; String.valueOf turns it into the text "null", so the infos
            // map never holds a null message.
            fail(errorCallback, KnownErrorType.OTHER, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Collects all bytes until end of stream in 8192-byte chunks and decodes them once as UTF-8,
     * so a multi-byte character split across chunks is still decoded correctly.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        in.close();
        return body.toString("UTF-8");
    }

    private static void fail(ErrorCallback errorCallback, KnownErrorType type, String message) {
        // With no error callback the failure is dropped silently.
        if (errorCallback == null) {
            return;
        }
        final HashMap<String, String> infos = new HashMap<>();
        infos.put("type", type.name());
        infos.put("message", message);
        errorCallback.onFailure(new Error() {
            @Override
            public HashMap<String, String> infos() {
                return infos;
            }
        });
    }
}
