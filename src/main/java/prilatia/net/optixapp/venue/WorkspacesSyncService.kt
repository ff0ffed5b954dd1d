/*
 * Refreshes venue data in a background job, blocking on each repository stream in turn. sync
 * queues the work under a fixed job id. onHandleWork injects the repositories, requests the venue,
 * then reads the selected venue location. It requests workspaces only when a location is present.
 * Any error in these steps is swallowed and the job simply ends.
 */
package prilatia.net.optixapp.venue

import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService

import javax.inject.Inject

import kotlin.jvm.JvmStatic

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Optional

class WorkspacesSyncService : JobIntentService() {

    companion object {
        private const val JOB_ID = 1002

        @JvmStatic
        fun sync(context: Context) = enqueueWork(context, WorkspacesSyncService::class.java, JOB_ID, Intent(context, WorkspacesSyncService::class.java))
    }

    @Inject
    lateinit var userRepository: UserRepository
    @Inject
    lateinit var venueRepository: VenueRepository

    override fun onHandleWork(intent: Intent) {

        // Injection must run before either lateinit repository is read, or the first access throws
        // UninitializedPropertyAccessException.
        PrilatiaApplication.appComponent(this).inject(this)

        try {
            venueRepository.getVenue(true).blockingFirst()
            val venueLocationOptional = venueRepository.getSelectedVenueLocation().blockingGet()
            // With no selected location there is nothing to load workspaces for, so the job stops
            // after refreshing the venue.
            if (!Optional.of(venueLocationOptional).isPresent()) {
                return
            }
            venueRepository.getWorkspaces(true).blockingFirst()
        } catch (ignored: Throwable) { }
    }
}
