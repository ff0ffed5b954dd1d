/*
 * Drives the create-post screen: attaching a view loads the user's profile picture and the venue
 * locations, and submit sends the trimmed message, photo and location ids to the feed repository.
 * Every subscription goes into one CompositeDisposable that detaching clears, and all view calls
 * are null-safe.
 */
package prilatia.net.optixapp.feed.ui

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import prilatia.net.optixapp.feed.FeedRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.getOrSwitchTo
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.venue.VenueRepository

class CreatePostPresenter
    (
        private val userRepo: UserRepository,
        private val venueRepo: VenueRepository,
        private val feedRepo: FeedRepository,
        override var message: String? = null,
        override var selectedLocationIds: IntArray? = null,
        override var photo: String? = null
    ) : CreatePostLifecycle.Presenter
{
    private var view: CreatePostLifecycle.View? = null
    private val disposable = CompositeDisposable()
    // Blocks duplicate submits while a post is in flight; reset on failure or when detaching drops
    // the request, so a successful post cannot be sent twice.
    private var posting = false

    // The callback must be a CreatePostLifecycle.View or the cast throws; both loads restart on
    // every attach.
    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as CreatePostLifecycle.View
        loadPicture()
        loadLocations()
    }

    // Clearing disposes pending loads and any in-flight post, so no result reaches a detached
    // view.
    override fun onViewDetached() {
        disposable.clear()
        posting = false
        view = null
    }

    override fun submit() {
        if (posting) return
        // A null message counts as empty, and whitespace-only text trims to empty and is rejected.
        val trimmed = (message?.trim() ?: "")

        if (trimmed.isEmpty()) {
            view?.postContentEmpty()
            return
        }

        posting = true
        disposable.add(
                feedRepo.createPost(trimmed, selectedLocationIds, photo)
                        .observeOnMain()
                        .logErrors()
                        .subscribe(
                                {
                                    // On success posting stays true, so later submits on this
                                    // presenter are ignored until a detach resets it.
                                    view?.showLoading(false, false)
                                    view?.onPostCreated()
                                },
                                {
                                    view?.showLoading(false, false)
                                    posting = false
                                    view?.showError(it)
                                }
                        )
        )

        // Shown after the request is subscribed; both result callbacks hide it again.
        view?.showLoading(true, false)
    }

    private fun loadPicture() {
        disposable.add(
                userRepo.getUser()
                        .observeOnMain()
                        .subscribe({
                            // A failure here or from getUser goes to the empty error handler,
                            // leaving the picture unshown.
                            view?.showProfilePicture(it.getOrThrow().imageLgPath)
                        }, {})
        )
    }

    private fun loadLocations() {
        disposable.add(
                getLocations()
                        .observeOnMain()
                        .subscribe({
                            // Location load failures are ignored, so the view receives no
                            // selection at all.
                            view?.showVenueLocations(it)
                        }, {})
        )
    }

    // Uses the given location ids, or falls back to the venue's selected location,
    // and pairs them with the venue's locations.
    private fun getLocations(): Flowable<CreatePostLifecycle.LocationSelection> {
        return Flowable
                .just(Optional.of(selectedLocationIds))
                .getOrSwitchTo(venueRepo.selectedLocationId.map { intArrayOf(it) })
                .doOnNext {
                    // Stores the resolved ids so a later submit sends the fallback location when
                    // none were chosen.
                    selectedLocationIds = it
                }
                .zipWith(
                        venueRepo.getLocations(false),
                        BiFunction { ids, list ->
                            if (list.size > 1) {
                                val selectedList = list.filter { ids.contains(it.locationId) }
                                CreatePostLifecycle.LocationSelection(selectedList, list.size == selectedList.size)
                            } else {
                                CreatePostLifecycle.LocationSelection()
                            }
                        }
                )
    }
}
