/*
 * Prices the three fixed extensions of an active booking for a dialog. restoreState must supply
 * the booking before a view attaches, and each attach then checks the 15, 30 and 60 minute options
 * in turn. Each check either rejects an option against the booking's hour limit or asks the
 * repository. It writes the result into the matching entry of the shared bookingCostInfoList,
 * which the view then receives.
 */
package prilatia.net.optixapp.bookings.active

import android.os.Bundle
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.notBeforeMillis
import prilatia.net.optixapp.utilities.rx.observeOnMain

class ExtendBookingDialogViewModel(private val repository: BookingsRepository) : ExtendBookingDialogLifecycle.ViewModel {

  private var fragmentId = 0

  override lateinit var activeBookingInfo: BookingInfo

  private var view: ExtendBookingDialogLifecycle.View? = null

  override val bookingCostInfoList: MutableList<ExtendedBookingCostInfo> = ArrayList()

  private val disposable = CompositeDisposable()

  init {
    bookingCostInfoList.add(ExtendedBookingCostInfo(
        null, ExtendBookingDialogFragment.EXTEND_BOOKING_FIFTEEN_MINUTE
    ))
    bookingCostInfoList.add(ExtendedBookingCostInfo(
        null, ExtendBookingDialogFragment.EXTEND_BOOKING_THIRTY_MINUTE
    ))
    bookingCostInfoList.add(ExtendedBookingCostInfo(
        null, ExtendBookingDialogFragment.EXTEND_BOOKING_SIXTY_MINUTE
    ))
  }

  /**
   * A missing Bundle and a Bundle without bookingInfo both throw, because later methods read
   * activeBookingInfo.
   */
  override fun restoreState(savedState: Bundle?) {
    if (savedState != null) {
      activeBookingInfo = savedState.getParcelable("bookingInfo")
          ?: throw IllegalStateException("You must pass 'bookingInfo' as an Bundle argument")
      fragmentId = savedState.getInt("fragmentId")
    } else {
      throw IllegalStateException("You must pass 'bookingInfo' as an Bundle argument")
    }
  }

  override fun saveState(outState: Bundle?) {
    outState?.putParcelable("bookingInfo", activeBookingInfo)
    outState?.putInt("fragmentId", fragmentId)
  }

  override fun onViewAttached(callback: Lifecycle.View) {
    view = callback as ExtendBookingDialogLifecycle.View
    validateBookingList()
  }

  override fun onViewDetached() {
    // Clearing disposes a running validation chain, so no callback reaches a view that is gone,
    // and the container can still be used on the next attach.
    disposable.clear()
    view = null
  }

  /**
   * Updates only the first entry whose minutes match. loaded becomes true even when cost is null,
   * which marks the option as checked but unavailable.
   */
  private fun setBookingCost(cost: BookingCost?, extendedMinutes: Int) {
    for (info in bookingCostInfoList) {
      if (info.extendedMinutes == extendedMinutes) {
        info.bookingCost = cost
        info.loaded = true
        break
      }
    }
  }

  private fun validateBookingList() {
    // Each flatMap starts the next check only after the previous one emits. Failures come back as
    // false, so one failed option does not stop the others.
    val observable = validateBooking(ExtendBookingDialogFragment.EXTEND_BOOKING_FIFTEEN_MINUTE)
        .flatMap { validateBooking(ExtendBookingDialogFragment.EXTEND_BOOKING_THIRTY_MINUTE) }
        .flatMap { validateBooking(ExtendBookingDialogFragment.EXTEND_BOOKING_SIXTY_MINUTE) }

    disposable.add(
        observable
            .notBeforeMillis(1000)
            .observeOnMain()
            .subscribe(
                { view?.showExtendingBookingOptions(bookingCostInfoList) },
                { view?.showValidationError(it, bookingCostInfoList) }
            )
    )
  }

  private fun validateBooking(extendedMinutes: Int): Flowable<Boolean> {
    val additionalSecondsUsed = TimeUnit.MINUTES.toSeconds(extendedMinutes.toLong()).toInt()
    val wsIds: List<Int> = listOf(activeBookingInfo.wsId)
    // For example, a 60 minute booking extended by 15 minutes gives 3600 + 900 = 4500 seconds.
    // With maximumBooking 1.0 the limit is 3600, so the option is rejected without a repository
    // call.
    val totalDurationSeconds = activeBookingInfo.durationAs(TimeUnit.SECONDS).toInt() + additionalSecondsUsed
    val maxBookingDuration = activeBookingInfo.maximumBooking
    // maximumBooking is in hours; zero means no upper limit
    val maxDurationSeconds = (maxBookingDuration * 60F * 60F).toInt()

    if (maxDurationSeconds != 0 && totalDurationSeconds > maxDurationSeconds) {
      setBookingCost(null, extendedMinutes)
      return Flowable.just(false)
    } else {
      return repository.validateBooking(wsIds, null,
          activeBookingInfo.bookingId,
          totalDurationSeconds,
          null,
          activeBookingInfo.planId,
          activeBookingInfo.planType)
          .doOnNext {
            // An empty result or a null first cost throws here. That error reaches doOnError
            // below, which clears the option's cost and turns it into false.
            val cost = it.first()!!
            cost.checkinTimestamp = activeBookingInfo.checkinTime

            setBookingCost(cost, extendedMinutes)
          }
          .map { true }
          .doOnError {
            setBookingCost(null, extendedMinutes)
          }
          .onErrorReturn { false }
    }
  }
}
