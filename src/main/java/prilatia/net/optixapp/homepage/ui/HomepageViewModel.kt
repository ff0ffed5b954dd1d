/*
 * Drives the homepage screen. When a view attaches, it loads the homepage groups for the selected
 * venue location and zips them with the user's check-in status. It caches the result and pushes it
 * to the view, showing placeholder groups until the first load arrives. All subscriptions go into
 * one CompositeDisposable that is cleared on detach, and every callback reaches the view through a
 * nullable reference, so results arriving after detach are dropped. User actions either start a
 * booking plan and hand it to the view or toggle check-in, and check-in events from the RxBus
 * trigger a quiet status refresh.
 */
package prilatia.net.optixapp.homepage.ui

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.LoadingGroup
import prilatia.net.optixapp.homepage.model.LoadingItem
import prilatia.net.optixapp.homepage.model.WorkspaceItem
import prilatia.net.optixapp.homepage.model.sections.ActionsSection
import prilatia.net.optixapp.homepage.ui.adapters.action.ActionItemUIModel
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.user.model.CheckIn
import prilatia.net.optixapp.user.model.CheckInEvent
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.venue.VenueRepository

class HomepageViewModel constructor(private val venueRepo: VenueRepository,
                                    private val bookingRepo: BookingsRepository,
                                    private val userRepo: UserRepository,
                                    private val app: PrilatiaApplication,
                                    disableInitialLoading: Boolean) : HomepageLifecycle.ViewModel {

    private var view: HomepageLifecycle.View? = null
    private val disposable = CompositeDisposable()
    /**
     * Seeded from disableInitialLoading: when true, the first attach skips the placeholder groups.
     * It is set true after every attach, so later loads show placeholders only when forced.
     */
    private var screenInitialized = disableInitialLoading
    private var presenceDisposable: Disposable? = null

    override fun onViewAttached(callback: Lifecycle.View) {
        // Throws ClassCastException if the attached view is not a HomepageLifecycle.View.
        view = callback as HomepageLifecycle.View

        subscribeOnDataChanges()
        // Must run before screenInitialized is set below, because getHomepageGroups reads the flag
        // to decide whether to show placeholders on the first attach.
        getHomepageGroups(false)
        screenInitialized = true
    }

    override fun onViewDetached() {
        // clear rather than dispose keeps the container usable, so a later attach can add new
        // subscriptions to it.
        disposable.clear()
        view = null
    }

    override fun getHomepageGroups(forceLoading: Boolean) {
        // Each homepage emission is zipped with the next check-in emission. Check-in errors are
        // replaced by a fallback in getCheckInItem, so only homepage or cache errors reach the
        // error handler, which also hides the refresh spinner.
        disposable.add(venueRepo.getHomepageForSelectedVenueLocation()
                .setCheckInToGroup(getCheckInItem())
                .observeOnMain()
                .logErrors()
                .flatMap { items -> venueRepo.saveCachedHomepageForSelectedVenueLocation(items) }
                .subscribe({ list ->
                    view?.showHomepageGroups(list)
                    view?.showFullScreenRefresh(false)
                }, { e ->
                    view?.showError(e)
                    view?.showFullScreenRefresh(false)
                }))

        // Placeholders are sent after the real load is subscribed; the loaded list replaces them
        // when it arrives.
        if (!screenInitialized || forceLoading) {
            val loadingList = mutableListOf<Group>()

            // Three blank action items keep the actions section at its usual size while loading.
            loadingList.add(ActionsSection(
                    title = null, description = null, linkTarget = null, linkText = null, pinned = null, items = listOf(
                    ActionItemUIModel.Blank,
                    ActionItemUIModel.Blank,
                    ActionItemUIModel.Blank
            )
            )
            )

            loadingList.add(LoadingGroup(listOf(
                    LoadingItem(),
                    LoadingItem(),
                    LoadingItem()
            ))
            )

            loadingList.add(LoadingGroup(listOf(
                    LoadingItem(),
                    LoadingItem(),
                    LoadingItem()
            ))
            )

            view?.showHomepageGroups(loadingList.toList())
        }

    }

    private fun getCheckInItem(): Flowable<CheckIn> {
        return userRepo.checkInStatus(PersistenceUtil.getSelectedVenueLocationId(app))
                .onErrorReturnItem(CheckIn(-1, false, "error on check In"))
    }


    // Attaches the current check-in status to every check-in action item
    private fun Flowable<List<Group>>.setCheckInToGroup(checkInFlowable: Flowable<CheckIn>): Flowable<List<Group>> {
        // Check-in items are updated in place and each group is returned as is. The zip emits only
        // when both sources have a value and ends when either completes.
        return this.zipWith(checkInFlowable, BiFunction<List<Group>, CheckIn, List<Group>> { t1, t2 ->
            t1.map { group ->
                when (group) {
                    is ActionsSection -> {
                        group.items.forEach {
                            if (it is ActionItemUIModel.CheckIn) {
                                it.checkIn = t2
                            }
                        }
                    }
                }

                group

            }
        })
    }

    override fun prepareBookingScheduler(workspaceItem: WorkspaceItem) {
        val startTimeInSeconds: Int = workspaceItem.workspace.times.startTimeInSeconds.toInt()
        // Seconds until the workspace's end, capped at one hour. For example, start 3600 and end
        // 9000 s gives 5400, so the duration is 3600; end 4800 s gives 1200. The end time must be
        // non-null or this throws.
        val durationInSeconds = Math.min((workspaceItem.workspace.times.end!!.time / 1000).toInt() - startTimeInSeconds, 60 * 60)

        // Edits a fresh room booking plan, preselecting the workspace with capacity 1, and hands
        // the edited result to the view.
        bookingRepo.planner.editor(bookingRepo.planRoomBooking()).edit {
            this.startTimeInSeconds = startTimeInSeconds
            this.durationInSeconds = durationInSeconds
            this.capacity = 1
            this.defaultStartTime = true
            this.defaultEndTime = true
            this.selectedResource = workspaceItem.workspace
        }.also {
            view?.openBookingScheduler(it)
        }
    }

    override fun toggleCheckIn() {
        view?.showFullScreenRefresh(true)
        // The error path hides the spinner and reports the error. distinctUntilChanged drops a
        // status equal to the previous one, so it is not shown twice.
        val subscription = userRepo.toggleCheckIn(PersistenceUtil.getSelectedVenueLocationId(app))
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .logErrors()
                .subscribe({ checkIn -> view?.showCheckInStatus(checkIn, true) }
                ) { e -> view?.showCheckInError(e); view?.showFullScreenRefresh(false) }
        disposable.add(subscription)
    }

    override fun bookDesk() {
        bookingRepo.planDeskBooking().also {
            view?.openSpacesListing(it, Workspace.BOOKING_TYPE_DESK)
        }
    }

    override fun bookRoom() {
        bookingRepo.planRoomBooking().also {
            view?.openSpacesListing(it, Workspace.BOOKING_TYPE_ROOM)
        }
    }

    override fun scheduleRoom() {
        bookingRepo.planRoomBooking().also {
            view?.openScheduleRoomBooking(it)
        }
    }

    override fun showSelectedVenueLocation() {
        disposable.add(venueRepo.selectedVenueLocation()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ location ->
                    view?.openVenueProfile(location)
                }, { e -> view?.showError(e) }))
    }


    private fun subscribeOnDataChanges() {
        // Only CheckInEvent is acted on; any other bus object is ignored. The refresh is not
        // animated.
        disposable.add(RxBus.instance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { `object` ->
                    when (`object`) {
                        is CheckInEvent -> refreshCheckInStatus(false)
                    }
                })
    }

    private fun refreshCheckInStatus(animateChange: Boolean) {
        disposable.add(getCheckInItem()
                .observeOn(AndroidSchedulers.mainThread())
                .logErrors()
                .subscribe({ checkIn -> view?.showCheckInStatus(checkIn, animateChange) }, { }))
    }
}
