/*
 * Desk version of the booking scheduler that hides the next button, shows a save button, and
 * returns the chosen time range to the caller. The save button starts disabled. selectionDidChange
 * enables it only when the duration fits the minimum and maximum limits and the base scheduler
 * reports the selection as acceptable. Any scheduler warning disables it again. Saving calls
 * saveSelectedTime, then puts selectedStartTime and selectedEndTime in the result under RESULT_OK
 * and finishes.
 */
package prilatia.net.optixapp.bookings.desk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.bookings.BookingSchedulerActivity
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.widgets.WarningMessageLayout

class DeskBookingsSchedulerActivity : BookingSchedulerActivity() {
    companion object {
        @JvmStatic
        fun getDeskStartingIntent(context: Context, bookingSpecId: Int): Intent {
            val intent = Intent(context, DeskBookingsSchedulerActivity::class.java)
            intent.putExtra(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, bookingSpecId)
            return intent
        }
    }

    private val saveButton: Button by bind(R.id.action_button_room_save)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val nextButton: View = findViewById<View>(R.id.next_button)
        nextButton.visibility = View.GONE
        saveButton.visibility = View.VISIBLE

        // The button stays disabled until a valid selection arrives.
        enableSaveButton(false)

        saveButton.setOnClickListener {
            saveSelectedTimeAndFinish()
        }
    }

    override fun initiateScheduler(title: String?, startTimeInSecond: Int, endTimeInSeconds: Int, minimumBookingInMinutes: Int, maximumBookingInMinutes: Int, availableAllday: Boolean) {
        super.initiateScheduler(title, startTimeInSecond, endTimeInSeconds, minimumBookingInMinutes, maximumBookingInMinutes, availableAllday)
        // The close icon is set after the base setup has run.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_dark)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Clearing the menu leaves this screen with no option items, and returning true still lets
        // the empty menu show.
        menu.clear()
        return true
    }

    override fun selectionDidChange(startTime: Int, endTime: Int, selectionOk: Boolean) {
        // The raw difference is compared with the minute limits as it stands; for example, 540 to
        // 570 gives 30, which fails a minimum of 60.
        val duration = endTime - startTime

        // check minimum booking duration condition
        if (duration < minimumBookingInMinutes) {
            enableSaveButton(false)
            return
        }

        // check maximum booking duration condition
        if (duration > maximumBookingInMinutes && maximumBookingInMinutes > 0) {
            enableSaveButton(false)
            return
        }

        // The base's selectionOk decides only after both limits have passed.
        if (selectionOk) {
            enableSaveButton(true)
            return
        }

        // lastly, just disable the button
        enableSaveButton(false)
    }

    override fun showSchedulerWarning(messageType: WarningMessageLayout.MessageType) {
        super.showSchedulerWarning(messageType)
        // A warning disables the button even after a valid selection, and the next
        // selectionDidChange can enable it again.
        enableSaveButton(false)
    }

    private fun enableSaveButton(enable: Boolean) {
        saveButton.isEnabled = enable
        // Half transparency shows that the button is disabled.
        saveButton.alpha = if (enable) 1f else .5f
    }

    private fun saveSelectedTimeAndFinish() {
        // saveSelectedTime runs before the extras are read from selectedStartTime and
        // selectedEndTime.
        saveSelectedTime()

        val intent = Intent()
        // The caller reads the result under these key names.
        intent.putExtra("selectedStartTime",selectedStartTime)
        intent.putExtra("selectedEndTime",selectedEndTime)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
