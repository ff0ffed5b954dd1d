/*
 * Runs a background job that refreshes the workspace booking filters for desks and rooms. sync
 * enqueues the work under a fixed job ID. onHandleWork then injects the repositories and blocks on
 * the first emission of each getWorkspaceFilters call, logging any failure instead of rethrowing
 * it.
 */
package prilatia.net.optixapp.venue

import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService
import javax.inject.Inject
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.user.UserRepository
import timber.log.Timber

class WorkspacesFilterSyncService : JobIntentService() {

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var venueRepository: VenueRepository

    override fun onHandleWork(intent: Intent) {
        // Injection must happen before the repositories are used, since the lateinit fields stay
        // unset until then.
        PrilatiaApplication.appComponent(this)
                .inject(this)

        try {
            // Assure that both desks and room's filters are retrieved
            venueRepository.getWorkspaceFilters(Workspace.BOOKING_TYPE_DESK, true).blockingFirst()
            venueRepository.getWorkspaceFilters(Workspace.BOOKING_TYPE_ROOM, true).blockingFirst()
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }

    companion object {
        /**
         * JobIntentService expects the same job ID on every enqueue for this service class.
         */
        private const val JOB_ID = 1011

        @JvmStatic
        fun sync(context: Context) {
            JobIntentService.enqueueWork(context, WorkspacesFilterSyncService::class.java, JOB_ID, Intent(context, WorkspacesFilterSyncService::class.java))
        }
    }
}
