/*
 * Starts backgroundService as a foreground service whenever this receiver gets a broadcast on
 * Android 8.0 or later; on older versions it does nothing.
 */
package com.dorlelin.security.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class onBoot extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Build.VERSION.SDK_INT >= 26){
            Intent myService = new Intent(context,backgroundService.class);
            context.startForegroundService(myService);
        }
    }
}
