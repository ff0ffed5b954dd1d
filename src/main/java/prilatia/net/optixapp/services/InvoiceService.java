/*
 * JobScheduler job that counts the signed-in member's invoices that are due or overdue and have a
 * non-zero total. sync schedules the job with a latency and deadline of 1 ms. onStartJob saves the
 * parameters and starts an asynchronous request, returning true so the job stays open until a
 * callback calls jobFinished. The success callback saves the count and posts an invoice
 * notification event.
 */
package prilatia.net.optixapp.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.fragments.InvoiceListFragment;
import prilatia.net.optixapp.utilities.Events;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.rx.RxBus;

import timber.log.Timber;

public class InvoiceService extends JobService implements APIUserService.APIUserService_GetUserInvoices {

    static final int JOB_ID = 1005;
    /**
     * Saved because the API callbacks arrive later and need it to call jobFinished.
     */
    private JobParameters params;

    public static void sync(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Scheduling with the same JOB_ID replaces any pending job with that ID instead of queuing
        // a second one.
        jobScheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, InvoiceService.class))
            // Run it as fast as possible
            .setMinimumLatency(1)
            .setOverrideDeadline(1)
            .build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        this.params = params;
        checkUnreadInvoices();
        // true keeps the job running after this method returns; each path through the callbacks
        // and the catch must call jobFinished.
        return true;
    }

    private void checkUnreadInvoices() {
        // Read outside the try, but dereferenced inside it, so a null user raises an exception
        // that the catch handles, finishing the job.
        User user = APIAuthService.getAuthenticatedUser(this);
        try {
            APIUserService mAPIUserService = new APIUserService(this);
            mAPIUserService.getUserInvoices(user.memberId, this, APIUserService.InvoiceType.Member, InvoiceListFragment.InvoiceFilterMode.All);
        } catch (Exception e) {
            Timber.e("Invoice service error");
            jobFinished(params, false);
        }
    }

    @Override
    public void apiUserService_GetUserInvoicesSuccess(ArrayList<Invoice> invoices, APIUserService.InvoiceType type) {

        int dueInvoices = 0;

        for (int i = 0; i < invoices.size(); i++) {
            // Example: invoices {overdue, total 50}, {due, total 0} and {neither, total 20} give a
            // count of 1, because the zero total and the neither invoice are skipped.
            if ((invoices.get(i).overdue || invoices.get(i).due) && invoices.get(i).total != 0) {
                dueInvoices++;
            }
        }

        RxBus.instance().send(Events.invoiceNotification());
        PersistenceUtil.setOverdueInvoicesCount(this, dueInvoices);
        // false means the job is not rescheduled.
        jobFinished(params, false);
    }

    @Override
    public void apiUserService_GetUserInvoicesFailed(int errorCode, String message1, String message2) {
        jobFinished(params, false);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means a job the system stops is not rescheduled.
        return false;
    }
}
