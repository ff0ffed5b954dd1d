/*
 * Shows the participants passed in the starting intent as a read-only list and gives the adapter
 * the organizer's user id. A missing intent or missing extras go to illegalState. An absent or
 * empty participant list closes the screen at once.
 */
package prilatia.net.optixapp.activities.bookings

import android.os.Bundle
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.adapters.BookingInviteesAdapter
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.utilities.illegalState
import prilatia.net.optixapp.widgets.WrapContentListView

class BookingInviteesActivity : GenericActivity() {

    companion object {
        /**
         * Extra keys: whoever starts this activity must use these names so onCreate can find the
         * data.
         */
        const val PARTICIPANTS = "participants"
        const val ORGANIZER_USER_ID = "organizer_user_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_invitees)

        val starter = intent
        if (starter != null) {
            val extras = starter.extras
            if (extras != null) {
                setupDefaultToolbar(R.string.activityBookingDetailActivity_invitees)
                val bar = supportActionBar
                bar?.setHomeAsUpIndicator(R.drawable.ic_close_dark)

                val participants = extras.getParcelableArrayList<Participant>(PARTICIPANTS)
                // Gives -1 when the organizer id extra is absent.
                val organizerUserId = extras.getInt(ORGANIZER_USER_ID, -1)
                // Finishing here means an empty invitee screen is never shown.
                if (participants != null && participants.isNotEmpty()) {
                    showInvitees(participants, organizerUserId)
                } else {
                    finish()
                }
            } else {
                illegalState("You must pass participants in starter intent. Use OptixNavUtils.Booking starter methods")
            }
        } else {
            illegalState("You must pass participants in starter intent. Use OptixNavUtils.Booking starter methods")
        }
    }

    //region private

    private fun showInvitees(invitees: ArrayList<Participant>, organizerUserId: Int) {
        val viewHolder = findViewById<WrapContentListView>(R.id.booking_invitees_list_view)
        // Selecting a participant does nothing here, so the callback is left empty.
        val adapter = BookingInviteesAdapter(this, object : BookingInviteesAdapter.EditBookingEvent {
            override fun ParticpantSelected(participant: Participant) {
                // Read-only list: selection does nothing
            }
        }, invitees)
        // Read-only mode and the organizer id are set before the adapter is attached to the list.
        adapter.setReadOnly(true)
        adapter.setOrganizerUserId(organizerUserId)
        viewHolder.adapter = adapter
    }

    //endregion
}
