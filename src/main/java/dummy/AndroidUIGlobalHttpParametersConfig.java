package dummy;

import com.ixrora.cloud.UIGlobalHttpParametersConfig;
import com.pelmetia.logic.SessionManager;

import java.util.HashMap;

import javax.annotation.Nonnull;

import utils.Logger;

/**
 * Copies the headers passed in into SessionManager's global header map, which then holds exactly
 * those headers.
 */
public class AndroidUIGlobalHttpParametersConfig extends UIGlobalHttpParametersConfig {
    @Override
    public void addGlobalHeaders(@Nonnull HashMap<String, String> headersToFill) {
        Logger.d("AndroidUIGlobalHttpParametersConfig", "addGlobalHeaders()");
        // Clearing first means headers from an earlier call that are absent now do not stay in the
        // map.
        SessionManager.getINSTANCE().getOrangeGlobalHeaders().clear();
        SessionManager.getINSTANCE().getOrangeGlobalHeaders().putAll(headersToFill);
    }
}
