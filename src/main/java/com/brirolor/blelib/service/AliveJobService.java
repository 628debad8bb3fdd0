/*
 * Job that keeps the background service alive: each run records itself, starts MsgPushService as a
 * foreground service and schedules the next run through JobScheduleHelper, which replaces any
 * pending job with one at least 10 s away. The job marks itself finished without asking for a
 * retry, so the chain continues only through that reschedule.
 */
package com.brirolor.blelib.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import ble.helper.LhzhLogger;

public class AliveJobService extends JobService {
    private static volatile AliveJobService instance;

    /**
     * Below API 28 this permission does not exist, so the check passes; a missing grant is only
     * logged and the service is started anyway.
     */
    private boolean hasForegroundPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int check = checkSelfPermission(android.Manifest.permission.FOREGROUND_SERVICE);
            return check == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        LhzhLogger.debug("onStartJob =============== onStartJob");
        instance = this;
        if (!hasForegroundPermission()) {
            LhzhLogger.error(android.Manifest.permission.FOREGROUND_SERVICE + " not granted");
        }
        Intent intent = new Intent(getApplicationContext(), MsgPushService.class);
        startForegroundService(intent);
        JobScheduleHelper.getInstance(this).scheduleJob();
        jobFinished(jobParameters, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    public static boolean isRunning() {
        return instance != null;
    }
}
