package prilatia.net.optixapp.bookings.filter

import android.support.v4.app.DialogFragment

/**
 * Base of the booking filter dialogs (time, capacity, more). Each one is shown by the resource
 * listing with show(fragmentManager, tag), closes itself with dismiss() and takes its results
 * from BookingFilterViewModel through BookingFilterLifecycle.View.
 *
 * It has no injected fields of its own; the subclasses inject theirs.
 */
abstract class BookingFilterFragment : DialogFragment(), BookingFilterLifecycle.View
