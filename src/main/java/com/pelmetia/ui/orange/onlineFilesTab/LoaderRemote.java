/*
 * Lets a caller start loading a service directory, or cancel it.
 */
package com.pelmetia.ui.orange.onlineFilesTab;

public interface LoaderRemote
{
    void createLoader(String serviceKey, String directoryPath);

    void cancelLoader();
}
