/*
 * Loads the workspace named by the launching intent's "workspaceId" extra and shows it on
 * whichever view is attached. Attaching a view starts the load, which pairs the workspace with the
 * user's favorites so it can be marked as a favorite first. Detaching disposes the load's
 * subscription and drops the view. favoriteResource looks the workspace up again and asks the user
 * repository to set its favorite flag.
 */
package prilatia.net.optixapp.activities.bookings

import android.content.Intent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

class RoomDetailsViewModel(
  intent: Intent?,
  private val app: PrilatiaApplication,
  private val venueRepository: VenueRepository,
  val userRepository: UserRepository,
  private val bookingRepository: BookingsRepository
): RoomDetailsLifecycle.ViewModel {

  /**
   * Holds the load subscription so onViewDetached can dispose it and stop results reaching a
   * detached view.
   */
  private val disposable = CompositeDisposable()
  private val wsId: Int
  var view: RoomDetailsLifecycle.View? = null

  init {
    if (intent == null) throw IllegalStateException("You must provide workspace id.")
    // An intent without the extra gives wsId -1, which is then looked up like any other id.
    wsId = intent.getIntExtra("workspaceId", -1)
  }

  override fun onViewAttached(callback: Lifecycle.View) {
    // Throws ClassCastException if the attached view is not a RoomDetailsLifecycle.View.
    view = callback as RoomDetailsLifecycle.View
    loadWorkspace()
  }

  override fun onViewDetached() {
    disposable.clear()
    view = null
  }

  private fun loadWorkspace() {
    disposable.add(
        venueRepository.getWorkspaceById(wsId).zipWith(userRepository.favoriteWorkspaces(),
            BiFunction<Optional<Workspace>, List<Workspace>, Optional<Workspace>> { workspace, favorites ->
              // Flag the workspace as favorite when it is among the user's favorites
              favorites.forEach {
                // Mutates the workspace inside the Optional and returns the same Optional, so an
                // empty Optional passes through unchanged.
                if (workspace.get() != null && workspace.get()?.wsId == it.wsId) {
                  workspace.get()?.isFavorite = true }
              }
              workspace })
            .withDefaultThreading()
            .subscribe(
                { optional ->
                  optional.ifPresent {
                    // An empty Optional shows nothing and reports no error.
                    view?.showWorkspaceInfo(it)
                  }
                },
                { e ->
                  view?.showError(e,"Unknown error has occurred.")
                })
    )
  }

  override fun favoriteResource(favorite: Boolean) {
    venueRepository.getWorkspaceById(wsId)
        .doOnNext { workspace ->
          workspace.ifPresent {
            // Runs once for each emitted workspace that is present, passing the requested flag.
            userRepository.favoriteWorkspace(it, favorite)
          }
        }
        .subscribe(
            {workspace -> view?.favoriteSuccess(wsId)},
            { e -> view?.favoriteFailed(favorite) }
        )
  }

}
