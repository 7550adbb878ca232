/*
 * Starts backgroundService as a foreground service on each broadcast it receives, but only on
 * Android O and later; below O it does nothing.
 */
package com.dorlelin.security.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class autoStart extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent myService = new Intent(context, backgroundService.class);
            context.startForegroundService(myService);
        }
    }
}
