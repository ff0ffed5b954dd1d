/*
 * Backs the menu screen: attaching a view pushes the current warning badge counts and subscribes
 * to app-wide RxBus events, and getExtensionsFromServer chains a venue load into a canvas list
 * load before asking the view to build its navigation menu. The view is held only between
 * onViewAttached and onViewDetached, and every callback reaches it through a null-safe call, so
 * results landing after detach are dropped. Booking actions get a booking spec id from
 * BookingsRepository and hand it to the view.
 */
package prilatia.net.optixapp.menu

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.CanvasInfoQuery
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.dataModels.ExtensionLink
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Events
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.venue.VenueRepository

class MenuViewModel(private val app: PrilatiaApplication, 
                    private val connectRepository: ConnectRepository,
                    private val bookingRepository: BookingsRepository,
                    private val userRepository: UserRepository,
                    private val venueRepository: VenueRepository,
                    private val paymentRepository: PaymentRepository,
                    private val plansRepository: PlansRepository): 
        MenuLifecycle.ViewModel {

    private var view: MenuLifecycle.View? = null
    private val disposable = CompositeDisposable()
    /**
     * Refilled from the venue inside flatMap, which runs before observeOnMain switches threads;
     * the view reads this same list through getExtensions.
     */
    private val extensionLinks = mutableListOf<ExtensionLink>()
    private val moreCanvasList = mutableListOf<CanvasInfoQuery.AppCanvase>()

    private val onBoardingRequestManager = OnBoardingRequestManager(
        app, venueRepository, userRepository, paymentRepository, plansRepository
    )


    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException if the attached view does not implement
        // MenuLifecycle.View.
        this.view = callback as MenuLifecycle.View

        loadWarningBadges()

        subscribeOnDataChanges()
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        this.view = null
    }

    override fun getExtensionsFromServer() {
        // Each venue emission clears and refills the extension links, then starts a canvas list
        // request whose result is filtered on the main thread.
        disposable.add(venueRepository.getVenue(false)
            .flatMap {
                extensionLinks.clear()
                extensionLinks.addAll(it.extensionLinks)
                venueRepository.getCanvasList().toFlowable() }
            .observeOnMain()
            .subscribe({
                // Only canvases typed MOBILE_MORE_SCREEN are kept; moreCanvasList is cleared
                // first, so repeated calls keep only the latest canvases.
                moreCanvasList.clear()
                it.forEach { canvase ->
                    if(canvase.type() == "MOBILE_MORE_SCREEN") {
                        moreCanvasList.add(canvase)
                    }
                }

                view?.buildNavigationMenu()
                loadWarningBadges()
            }, {
                // On failure only badges refresh; if the canvas request failed after a venue
                // arrived, extensionLinks already holds the new links while moreCanvasList keeps
                // its old content and the menu is not rebuilt.
                loadWarningBadges()
            }))
    }

    /**
     * Returns the backing list itself, so the caller sees later refills and any change it makes
     * lands in this view model's state.
     */
    override fun getExtensions(): MutableList<ExtensionLink> = extensionLinks

    override fun getMoreCanvasList(): MutableList<CanvasInfoQuery.AppCanvase> = moreCanvasList


    private fun loadWarningBadges() {
        // All four values are read synchronously on each call and sent together, so any single
        // change refreshes every badge.
        val messageCount = connectRepository.getUnreadMessagesCount()
        val invoicesCount = PersistenceUtil.getOverdueInvoicesCount(app)
        val plansCount = PersistenceUtil.getUnreadPlansCount(app)
        val showPaymentBadge = PersistenceUtil.getUnverifiedPaymentMethod(app)

        view?.updateWarningBadgesCount(messageCount, invoicesCount, plansCount, showPaymentBadge)
    }

    private fun subscribeOnDataChanges() {
        disposable.add(RxBus.instance().observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The four notification events cause a full badge reload, an uploaded image only
                // refreshes the avatar, and other events are ignored.
                when (it) {
                    is Events.ChatMessage -> {
                        loadWarningBadges()
                    }
                    is Events.PlanNotification -> {
                        loadWarningBadges()
                    }
                    is Events.InvoiceNotification -> {
                        loadWarningBadges()
                    }
                    is Events.UnverifiedPaymentNotification -> {
                        loadWarningBadges()
                    }
                    is Events.ImageUploadedEvent -> {
                        view?.showProfileAvatar()
                    }
                }
            }))
    }

    override fun bookDesk() {
        val bookingSpecId = bookingRepository.planDeskBooking()
        view?.openSpacesListing(bookingSpecId, Workspace.BOOKING_TYPE_DESK)
    }

    override fun bookRoom() {
        val bookingSpecId = bookingRepository.planRoomBooking()
        view?.openSpacesListing(bookingSpecId, Workspace.BOOKING_TYPE_ROOM)
    }

    override fun scheduleRoom() {
        // Uses the same planRoomBooking call as bookRoom but opens the schedule screen instead of
        // the spaces listing.
        val bookingSpecId = bookingRepository.planRoomBooking()
        view?.openScheduleRoomBooking(bookingSpecId)
    }
}
