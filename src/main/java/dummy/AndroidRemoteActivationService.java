/*
 * Reports every apiName as activated and passes a fixed authorization URL to the callback on the
 * caller's thread. errorCallback is never called.
 */
package dummy;

import com.ixrora.cloud.RemoteActivationService;
import com.ixrora.cloud.RemoteServiceActivatedCallback;
import com.ixrora.djinnihttp.ErrorCallback;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class AndroidRemoteActivationService extends RemoteActivationService {
    @Override
    public void isActivated(@Nonnull String apiName, @CheckForNull RemoteServiceActivatedCallback callback, @CheckForNull ErrorCallback errorCallback)
    {
        callback.serviceActivated(true, "https://api.instagram.com/oauth/authorize/?client_id=YOUR_CLIENT_ID&redirect_uri=http://auth.example:8282/ig_auth&response_type=code");
    }
}
