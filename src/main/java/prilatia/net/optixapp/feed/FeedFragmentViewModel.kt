/*
 * Assembles the feed screen's list and carries out the user's actions on it. A refresh zips the
 * repository's posts with an optional booking card and an optional create-post card, prepending
 * each card that is not an EmptyFeedItem, and hands the result to the attached view. Attaching
 * subscribes to booking-extension events and then either refreshes or shows placeholder rows that
 * lead into a refresh. Every subscription goes into one CompositeDisposable, which is cleared on
 * detach. The initialRefreshShown flag is shared across these paths and tells the view whether a
 * feed is the first one after the placeholders.
 */
package prilatia.net.optixapp.feed

import android.widget.Toast

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

import javax.inject.Inject

import prilatia.net.optixapp.Features
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.beacons.BeaconsRepository
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.BookingExtendedEvent
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.api.APIBookingService
import prilatia.net.optixapp.feed.model.BookingFeedItem
import prilatia.net.optixapp.feed.model.CreatePostFeedItem
import prilatia.net.optixapp.feed.model.EmptyFeedItem
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.LoadingFeedItem
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.feed.service.FeedListDownloaderService
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

class FeedFragmentViewModel @Inject constructor(private val beaconsRepository: BeaconsRepository, private val venueRepository: VenueRepository, private val bookingRepository: BookingsRepository, private val userRepository: UserRepository, private val feedRepository: FeedRepository, private val app: PrilatiaApplication, disableInitialLoading: Boolean) : FeedFragmentLifecycle.ViewModel {
    private var view: FeedFragmentLifecycle.View? = null
    private val disposable = CompositeDisposable()
    /**
     * True means attaching refreshes directly, and false means attaching shows placeholders first;
     * it becomes true once any refresh finishes or fails.
     */
    private var initialRefreshShown = disableInitialLoading
    /**
     * blockingFirst blocks the calling thread until the location stream emits, and the id is read
     * again on every access.
     */
    private val selectedVenueLocationId: Int
        get() = venueRepository.selectedLocationId.blockingFirst()

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException if the attached view does not implement
        // FeedFragmentLifecycle.View.
        this.view = callback as FeedFragmentLifecycle.View

        subscribeOnDataChanges()

        if (initialRefreshShown) {
            // Only refresh when the feed is at the top or the create-post item is on screen
            if (view?.getCurrentFeedPosition() ?: -1 == 0 || view?.checkIfPostFeedIsVisible() == true) {
                refreshFeed(0)
            }
        } else {
            showLoadingFeeds()
        }
    }

    override fun onViewDetached() {
        // clear, rather than dispose, cancels in-flight requests and still accepts new
        // subscriptions on the next attach.
        disposable.clear()
        view = null
    }

    private fun subscribeOnDataChanges() {
        disposable.add(RxBus.instance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only BookingExtendedEvent is handled, and every other bus event is ignored.
                    when (it) {
                        is BookingExtendedEvent -> {
                            refreshFeed(0L)
                        }
                    }
                })
    }

    override fun showLoadingFeeds() {
        // Resetting here makes the refresh started below pass false to showFeedItems.
        initialRefreshShown = false

        disposable.add(getLoadingFeedItems()
                .withDefaultThreading()
                .logErrors()
                .subscribe({ feedItems ->
                               view?.showLoadingFeedItems(feedItems)
                               // The refresh starts only after the placeholders are on screen, and
                               // the error branch shows an empty list without refreshing.
                               refreshFeed(1L)
                           },
                           { view?.showLoadingFeedItems(ArrayList()) }))
    }

    override fun refreshFeed(delayTimeInSeconds: Long, hideLoadingScreen: Boolean) {
        // The inner call prepends the booking card and the outer one the create-post card: posts
        // [A,B] with cards K and P give [P,K,A,B], and an empty booking card gives [P,A,B].
        disposable.add(constructFeed(constructFeed(feedItems(), getBookingFeedItem()), getCreatePostFeedItem())
                .withPreCachedImages(app, 2)
                .withDefaultThreading()
                .logErrors()
                .subscribe(
                    { feedItems ->
                        if (hideLoadingScreen) {
                            view?.showRefreshingTimelineItems(false)
                        }
                        // The view receives the flag's previous value, and only afterwards is it
                        // marked true.
                        view?.showFeedItems(feedItems, initialRefreshShown)
                        initialRefreshShown = true

                        // The timestamp is in whole seconds since the epoch.
                        val timestamp = System.currentTimeMillis() / 1000
                        PersistenceUtil.setLastSeenFeedDateAndVenue(app, timestamp, venueRepository.getVenueId())
                        PersistenceUtil.setHaveSeenLatestFeed(app, true)
                        FeedListDownloaderService.sync(app)
                    },
                    {
                        if (hideLoadingScreen) {
                            view?.showRefreshingTimelineItems(false)
                        }
                        view?.showError(it)
                        // A failed first refresh also sets the flag, so a later refresh is not
                        // treated as the first.
                        initialRefreshShown = true
                    }
                ))
    }

    override fun loadMoreFeedItems(lastShownItem: FeedItem?) {
        // The last item's created value is the paging cursor, and a null item passes a null
        // cursor.
        disposable.add(feedItems(lastShownItem)
                .withDefaultThreading()
                .logErrors()
                .subscribe({ feedItems ->
                               view?.addFeedItems(feedItems)
                           },
                           { view?.showError(it) }))
    }

    // Prepends the single item to the feed unless it is an EmptyFeedItem
    private fun constructFeed(feedObservable: Flowable<MutableList<FeedItem>>,
                              singleFeedItem: Flowable<FeedItem>): Flowable<MutableList<FeedItem>> {
        // zip pairs emissions by index and stops with the shorter source, so an error from the
        // feed fails the whole result.
        return Flowable.zip(singleFeedItem,
                            feedObservable,
                            BiFunction<FeedItem, MutableList<FeedItem>, MutableList<FeedItem>> { venueInfoItem, feedItems ->
                                if (venueInfoItem !is EmptyFeedItem) {
                                    // A new list is built, so the repository's list is not
                                    // modified.
                                    val items = arrayListOf(venueInfoItem)
                                    items.addAll(feedItems)
                                    items
                                } else {
                                    feedItems
                                }

                            })
    }

    private fun feedItems(lastItem: FeedItem? = null): Flowable<MutableList<FeedItem>> {
        // The copy gives the mutable list type that constructFeed expects.
        return feedRepository.getFeeds(selectedVenueLocationId, lastItem?.created).map { it.toMutableList() }
                .observeOnMain()
    }

    private fun getLoadingFeedItems(): Flowable<MutableList<FeedItem>> {
        return Single.just(LoadingFeedItem.generateLoadingItems().toMutableList())
                .toFlowable()
    }

    // The member's current and upcoming room bookings as one card; none gives the empty item.
    private fun getBookingFeedItem(): Flowable<FeedItem> {
        // Errors become EmptyFeedItem, so a failed booking lookup never fails the zip, and the
        // cast gives both branches the type FeedItem.
        return bookingRepository.getBookings(false, APIBookingService.MyBookingsCategory.ROOM, APIBookingService.MyBookingsTimeFilter.ACTIVE)
                .map { bookings -> if (bookings.isEmpty()) EmptyFeedItem() else BookingFeedItem(bookings) as FeedItem }
                .onErrorReturnItem(EmptyFeedItem())
    }

    private fun getCreatePostFeedItem(): Flowable<FeedItem> {
        // Without the feature, a constant EmptyFeedItem still supplies the one emission the zip
        // needs.
        return if (Features.with(app).hasFeature("feature.post_to_feed")) {
            // getOrThrow throws on an empty optional, and onErrorReturnItem turns that into
            // EmptyFeedItem.
            userRepository.getUser()
                    .map { optional ->
                        CreatePostFeedItem(optional.getOrThrow().imageLgPath) as FeedItem
                    }
                    .onErrorReturnItem(EmptyFeedItem())
        } else {
            Flowable.just<FeedItem>(EmptyFeedItem())
        }
    }

    override fun likeFeed(position: Int, postId: Int) {
        // The result is ignored, and errors are only logged before being discarded; unlikeFeed
        // below works the same way.
        disposable.add(feedRepository.likeFeed(postId)
                .withDefaultThreading()
                .logErrors()
                .subscribe({ }, { }))
    }

    override fun unlikeFeed(position: Int, postId: Int) {
        disposable.add(feedRepository.unlikeFeed(postId)
                .withDefaultThreading()
                .logErrors()
                .subscribe({ }, { }))
    }

    override fun cancelRoomBooking(bookingInfo: BookingInfo) {
        // The refresh indicator stays on until the refresh after success or the failure branch
        // turns it off.
        view?.showRefreshingTimelineItems(true)
        disposable.add(bookingRepository.cancelBooking(bookingInfo)
                .observeOnMain()
                .logErrors()
                .subscribe({
                               // invalidateMemory runs before refreshFeed(0, true), so the
                               // refresh's booking request is issued after it.
                               bookingRepository.invalidateMemory()
                               Toast.makeText(app, R.string.FeedFragment_booking_cancel_successful, Toast.LENGTH_LONG).show()
                               refreshFeed(0, true)
                           },
                           {
                               // No refresh follows a failure, so the indicator is turned off
                               // here.
                               view?.showRefreshingTimelineItems(false)
                               Toast.makeText(app, R.string.FeedFragment_booking_cancel_failed, Toast.LENGTH_LONG).show()
                           }))
    }

    override fun deletePost(position: Int, item: MessageFeedItem) {
        view?.showRefreshingTimelineItems(true)
        // On success the view removes the row at the given position instead of reloading the feed,
        // and errors go to showError without logErrors.
        disposable.add(feedRepository.deletePost(item)
                .observeOnMain()
                .subscribe({
                               view?.onPostDeleted(position)
                               view?.showRefreshingTimelineItems(false)
                           },
                           {
                               view?.showError(it)
                               view?.showRefreshingTimelineItems(false)
                           }
                ))
    }

    override fun saveCachedFeed(feeds: List<FeedItem>) {
        // The feed is saved under the location id read at call time, which may block until the
        // location stream emits.
        disposable.add(feedRepository.saveCachedFeeds(selectedVenueLocationId, feeds)
                .withDefaultThreading()
                .logErrors()
                .subscribe({ }, { }))
    }

    companion object {

        const val NUMBER_OF_LOADING_ITEMS = 3
    }
}
