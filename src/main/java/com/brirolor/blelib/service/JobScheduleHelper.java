package com.brirolor.blelib.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * <p>描述：自动连接工作调度</p>
 */
public class JobScheduleHelper {

    private Context context;
    private JobScheduler jobScheduler;
    private static final int JOB_ID = 0x01;

    /**
     * Keeps the context from the first call; contexts passed later are ignored.
     */
    private static JobScheduleHelper instance;

    private JobScheduleHelper(Context context) {
        this.context = context;
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static JobScheduleHelper getInstance(Context context) {
        if (instance == null) {
            instance = new JobScheduleHelper(context);
        }
        return instance;
    }

    /**
     * Clears the existing job so only one is pending. It runs no sooner than 10000 ms (10 s) and
     * waits for any network connection.
     */
    public void scheduleJob() {
        cancelJobs();
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, AliveJobService.class));
        builder.setMinimumLatency(10000L);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresCharging(false);
        builder.setRequiresDeviceIdle(false);
        jobScheduler.schedule(builder.build());
    }

    public void cancelJobs() {
        // Only JOB_ID is cancelled; the app's other jobs stay.
        jobScheduler.cancel(JOB_ID);
    }

}
