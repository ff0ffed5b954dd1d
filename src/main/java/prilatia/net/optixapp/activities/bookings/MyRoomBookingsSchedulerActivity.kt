/*
 * Lets the user pick a time range on the shared scheduler screen and returns the chosen range to
 * the caller. It reuses BookingSchedulerActivity but hides the inherited next button and empties
 * the options menu, showing a save button instead. Every selection change and every scheduler
 * warning decides again whether save is enabled. Saving writes the selected start and end into a
 * RESULT_OK intent and then finishes.
 */
package prilatia.net.optixapp.activities.bookings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button

import prilatia.net.optixapp.R
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.widgets.WarningMessageLayout

private const val EXTRA_ENABLE_SLOTS_FROM_START_TIME = "enableSlotsFromStartTime"
private const val EXTRA_ENABLE_SLOTS_TO_END_TIME = "enableSlotsToEndTime"

class MyRoomBookingsSchedulerActivity : BookingSchedulerActivity() {

    companion object {
        /**
         * Builds the intent this activity reads. The two slot extras use this file's private keys,
         * and the other extras use plain string keys.
         */
        @JvmStatic
        fun getStartingIntent(context: Context, info: BookingInfo, workspace: Workspace, startTime: Int, endTime: Int, slotsFromTime: Int, slotsToEndTime: Int): Intent  {
            val bookingScheduler = Intent(context, MyRoomBookingsSchedulerActivity::class.java)
            bookingScheduler.putExtra("bookingInfo", info)
            bookingScheduler.putExtra("workspace", workspace)
            bookingScheduler.putExtra("startTime", startTime)
            bookingScheduler.putExtra("endTime", endTime)
            bookingScheduler.putExtra(EXTRA_ENABLE_SLOTS_FROM_START_TIME, slotsFromTime)
            bookingScheduler.putExtra(EXTRA_ENABLE_SLOTS_TO_END_TIME, slotsToEndTime)
            return bookingScheduler
        }
    }

    private val saveButton: Button by bind(R.id.action_button_room_save)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hiding the inherited next button makes save the only way to return a selection, and save
        // starts disabled until a valid selection arrives.
        findViewById<View>(R.id.next_button).visibility = View.GONE
        saveButton.visibility = View.VISIBLE
        enableSaveButton(false)
        saveButton.setOnClickListener {
            saveSelectedTimeAndFinish()
        }
    }

    override fun initiateScheduler(title: String?, startTimeInSecond: Int, endTimeInSeconds: Int, minimumBookingInMinutes: Int, maximumBookingInMinutes: Int, availableAllday: Boolean) {
        super.initiateScheduler(title, startTimeInSecond, endTimeInSeconds, minimumBookingInMinutes, maximumBookingInMinutes, availableAllday)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_dark)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Clearing the menu and returning true means none of the inherited menu items are shown.
        menu.clear()
        return true
    }

    override fun selectionDidChange(startTime: Int, endTime: Int, selectionOk: Boolean) {
        val newBooking = endTime - startTime
        // The selected length is compared with the limits as it is, and a maximum of zero or less
        // means there is no upper limit. For example, with a minimum of 30 and a maximum of 0, a
        // span of 45 enables save only when selectionOk is true, while a span of 20 disables it
        // either way.
        if (newBooking < minimumBookingInMinutes) {
            // booking too short
            enableSaveButton(false)
        }
        else if (newBooking > maximumBookingInMinutes && maximumBookingInMinutes > 0) {
            // booking too long
            enableSaveButton(false)
        }
        else {
            if (selectionOk) {
                enableSaveButton(true)
            }
            else {
                enableSaveButton(false)
            }
        }
    }

    override fun showSchedulerWarning(messageType: WarningMessageLayout.MessageType) {
        super.showSchedulerWarning(messageType)
        // Any warning disables save, even if the current selection had enabled it.
        enableSaveButton(false)
    }

    private fun enableSaveButton(enable: Boolean) {
        saveButton.isEnabled = enable
        if (enable) {
            saveButton.alpha = 1f
        }
        else {
            // A disabled button is also dimmed to half opacity.
            saveButton.alpha = 0.5f
        }
    }

    private fun saveSelectedTimeAndFinish() {
        // This runs before the extras are built, so selectedStartTime and selectedEndTime are read
        // only after it has finished.
        saveSelectedTime()
        val returnIntent = Intent()
        returnIntent.putExtra("selectedStartTime", selectedStartTime)
        returnIntent.putExtra("selectedEndTime", selectedEndTime)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }
}
