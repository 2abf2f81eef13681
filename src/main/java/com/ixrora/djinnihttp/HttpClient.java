/*
 * Declares GET and POST requests that take a URL, headers and optional success and failure
 * callbacks. Results come back through those callbacks, not through return values. The private
 * proxy subclass hands each request, with its arguments as given, to a native client selected by a
 * long handle. The handle must be nonzero at construction, and destroy, called directly or by
 * finalize, frees the native client once.
 */
package com.ixrora.djinnihttp;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public abstract class HttpClient {
  /**
   * Returns nothing; a result reaches the caller only through callback or errorCallback, and the
   * annotations allow either to be null.
   */
  public abstract void get(@Nonnull String url,
                           @Nonnull HashMap<String, String> headers,
                           @CheckForNull HttpCallback callback,
                           @CheckForNull ErrorCallback errorCallback);
  /**
   * Same as get, plus a content string that is passed on to the native post.
   */
  public abstract void post(@Nonnull String url,
                            @Nonnull String content,
                            @Nonnull HashMap<String, String> headers,
                            @CheckForNull HttpCallback callback,
                            @CheckForNull ErrorCallback errorCallback);

  private static final class CppProxy extends HttpClient {
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private final long nativeRef;

    private CppProxy(long nativeRef) {
      if (nativeRef == 0L) {
        throw new RuntimeException("nativeRef is zero");
      }
      this.nativeRef = nativeRef;
    }

    public void destroy() {
      // getAndSet(true) returns false only for the first caller, so repeated or concurrent destroy
      // calls free the native client once.
      if (!destroyed.getAndSet(true)) {
        nativeDestroy(nativeRef);
      }
    }

    @Override
    protected void finalize() throws Throwable {
      destroy();
      super.finalize();
    }

    @Override
    public void get(String url,
                    HashMap<String, String> headers,
                    HttpCallback callback,
                    ErrorCallback errorCallback) {
      native_get(nativeRef, url, headers, callback, errorCallback);
    }

    @Override
    public void post(String url,
                     String content,
                     HashMap<String, String> headers,
                     HttpCallback callback,
                     ErrorCallback errorCallback) {
      native_post(nativeRef, url, content, headers, callback, errorCallback);
    }

    private native void nativeDestroy(long nativeRef);

    private native void native_get(long nativeRef,
                                   String url,
                                   HashMap<String, String> headers,
                                   HttpCallback callback,
                                   ErrorCallback errorCallback);

    private native void native_post(long nativeRef,
                                    String url,
                                    String content,
                                    HashMap<String, String> headers,
                                    HttpCallback callback,
                                    ErrorCallback errorCallback);
  }
}
