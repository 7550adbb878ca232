package com.dorlelin.security.mobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * On API 26 and above it starts backgroundService in the foreground and sets no alarm; below 26 it
 * starts backgroundService and re-arms itself, so the chain repeats only on older platforms.
 */
public class AlarmReceiver extends BroadcastReceiver {

      private static final String TAG = "DorlelinServer";
      private JobScheduler mJobScheduler;

    @Override
    public 	void onReceive(Context context, Intent intent) {
    	if (Build.VERSION.SDK_INT >= 26) {
            Log.i(TAG, "AlarmReceiver! api high");
            Intent myService = new Intent(context, backgroundService.class);
            context.startForegroundService(myService);
        }
        else {
            Log.i(TAG, "AlarmReceiver! api low");
            Intent myService = new Intent(context, backgroundService.class);
            context.startService(myService);
            Intent in = new Intent(context, AlarmReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(context, 12, in, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            
            // Fires about 300 ms later, so on older platforms the service is restarted almost
            // continuously; request code 12 with the same intent reuses one PendingIntent.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300, pi);
        }
    }
}
