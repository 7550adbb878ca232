/*
 * A job that, on Android O and later, starts backgroundService as a foreground service and then
 * reports itself finished; on older versions it only logs. Its only work is that single start
 * call, so nothing runs after onStartJob returns.
 */
package com.dorlelin.security.mobile;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class afterReboot extends JobService {

    String TAG = "DorlelinJobSchedule";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        Log.d(TAG,"onStartJob");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG,"enter if");
            Intent myService = new Intent(getApplicationContext(), backgroundService.class);
            getApplicationContext().startForegroundService(myService);
        }

        // Starting the service is all the job does, so it is finished here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.d(TAG,"onStopJob");
        // Marks the job done with a reschedule request, and returning true also asks the scheduler
        // to run it again later.
        jobFinished(jobParameters, true);
        return true;
    }

}
