// Stand-in for the native cloud album library (no C++ library here): serves the static native
// factory MediaServicesDirectory.create() under Robolectric with one LocalFolderService, which
// browses the folder named by the system property instantify.cloud.folder
// (default: <external cache dir>/local_cloud).
package com.ixrora.standin;

import com.ixrora.cloud.DjinnIGConfiguration;
import com.ixrora.cloud.MediaService;
import com.ixrora.cloud.MediaServicesDirectory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(MediaServicesDirectory.class)
public class ShadowMediaServicesDirectory {

    @Implementation
    protected static MediaServicesDirectory create(DjinnIGConfiguration config) {
        final ArrayList<MediaService> services = new ArrayList<>();
        services.add(new LocalFolderService(config));
        return new MediaServicesDirectory() {
            @Override
            public ArrayList<MediaService> services() {
                return services;
            }
        };
    }
}
