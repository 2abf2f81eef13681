/*
 * Broadcast receiver that asks the stock audio download service to start on every intent it
 * receives; startService decides whether to run now or retry later.
 */
package com.pelmetia.downloadAudios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // trigger download service
        StockAudioDownloadService.startService();
    }
}
