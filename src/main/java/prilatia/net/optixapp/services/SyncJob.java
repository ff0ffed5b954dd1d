package prilatia.net.optixapp.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import timber.log.Timber;

/**
 * The periodic job scheduled by SyncManager.scheduleDailySync (job id 1, every 12 hours while
 * charging on an unmetered network). Each run starts the same background syncs as a login does;
 * those run as their own jobs and services, so this job is done as soon as it has started them.
 */
public class SyncJob extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Timber.tag("optix.jobs-scheduler").d("Daily sync job started");
        SyncManager.syncAllNow(getApplicationContext());
        // Nothing is left running in this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The periodic schedule brings the next run anyway.
        return false;
    }
}
