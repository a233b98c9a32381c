/*
 * Starts the geofencing foreground service from a scheduled job, showing a notification and
 * logging when the job runs. The job itself does no further work, so it reports completion at
 * once.
 */
package com.renrirel.knownuggetssdk.geofencingApi;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NotificationUtils;

@TargetApi(21)
public class GeofenceJobScheduler extends JobService {

    private void showJobNotification(String title, String message) {
        // Without a launcher class there is no activity for the notification to open, so only a
        // log line is written.
        if (KnowNuggetsSDK.getInstance().getLauncherClass() != null) {
            NotificationUtils.getInstance().showNotification(getApplicationContext(), KnowNuggetsSDK.getInstance().getLauncherClass(), title, message);
        } else {
            LogUtils.LOGD("JobSchedulerService", "No launcher activity class provided");
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        showJobNotification("JobSchedulerService", "On Job started");
        Log.d("JobSchedulerService", "on Job started");
        Intent serviceIntent = new Intent(getApplicationContext(), GeofenceForegroundService.class);
        serviceIntent.putExtra("inputExtra", "Foreground Service Example in Android");
        ContextCompat.startForegroundService(getApplicationContext(), serviceIntent);
        // Returning false tells the system the job is already finished, so it releases the job's
        // wakelock right away.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("JobSchedulerService", "on Job stopped");
        // Returning false asks the system not to reschedule the job when it is stopped.
        return false;
    }
}
