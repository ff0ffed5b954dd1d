/*
 * Converts home-screen booking entries into BookingItem models as seen by the current user.
 * toBookingList reads the first plan usage and the first online meeting, builds participants from
 * invitees, and calls getInvitationStatus to decide whether the viewer still owes a reply. Small
 * private extensions map the query's plan, usage type and invitee status onto the app's own
 * models, with no shared state between calls.
 */
package prilatia.net.optixapp.homepage.data.sections

import java.util.Locale
import prilatia.net.optixapp.HomeScreenQuery.Booking
import prilatia.net.optixapp.HomeScreenQuery.Invitee
import prilatia.net.optixapp.HomeScreenQuery.Item3
import prilatia.net.optixapp.HomeScreenQuery.Me
import prilatia.net.optixapp.HomeScreenQuery.Plan
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.Participant.InvitationStatus
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.homepage.model.BookingItem
import prilatia.net.optixapp.type.BookingPlanUsageType
import prilatia.net.optixapp.type.InviteeStatus
import prilatia.net.optixapp.utilities.orZero

/**
 * Entries missing a booking, resource, user or cost are dropped, so the result can be shorter than
 * the input.
 */
fun List<Item3>.toBookingList(currentUser: Me): List<BookingItem> =
    mapNotNull { item ->
        val booking = item.booking() ?: return@mapNotNull null
        val resource = booking.resource() ?: return@mapNotNull null
        val user = booking.user() ?: return@mapNotNull null
        val cost = booking.cost() ?: return@mapNotNull null

        val participants = booking.toParticipants()

        // Only the first plan usage is read; if there is none, the plan falls back to a
        // placeholder and the type to NO_PLAN.
        val usage = booking.plan_usage()?.getOrNull(0)
        val memberPlan = usage?.plan().toMemberPlan()

        // Only the first online meeting is used; without one, every meeting field below is null.
        val meeting = booking.online_meeting()?.getOrNull(0)

        val (pending, invitationStatus) = getInvitationStatus(booking, currentUser, participants)

        // Missing amounts become zero through orZero, and the booked_as raw value is lowercased
        // with the default locale.
        val info =
            BookingInfo(
                booking.booking_id().toInt(),
                resource.booked_as().rawValue().lowercase(Locale.getDefault()),
                booking.title().orEmpty(),
                booking.body().orEmpty(),
                user.user_id().toInt(),
                resource.resource_id().toInt(),
                resource.title(),
                booking.duration(),
                booking.check_in_timestamp(),
                booking.check_out_timestamp(),
                booking.check_out_timestamp(),
                cost.total_amount()?.toFloat().orZero(),
                cost.total_amount()?.toFloat().orZero(),
                cost.tax_rate()?.toFloat().orZero(),
                memberPlan.planId,
                memberPlan.planName,
                usage?.type().toMemberPlanType(),
                usage?.credit_used()?.toFloat().orZero(),
                meeting?.join_url(),
                meeting?.toll_number(),
                meeting?.toll_free_number(),
                meeting?.pass_code(),
                participants,
                resource.picture().large(),
                resource.maximum_booking()?.toFloat().orZero(),
                memberPlan,
                pending,
                invitationStatus,
            )

        BookingItem(info)
    }

/**
 * A null plan gives planId -1 and an empty name; credit keeps the MemberPlan default unless the
 * text parses, e.g. "2.5" sets 2.5 and "abc" leaves it unchanged.
 */
private fun Plan?.toMemberPlan(): MemberPlan {
    val planSource = this
    return MemberPlan().apply {
        planId = planSource?.plan_id()?.toInt() ?: -1
        planName = planSource?.name().orEmpty()
        creditUnit = this.unitToEnum(planSource?.unit().orEmpty())
        credit = planSource?.credit()?.toFloatOrNull() ?: credit
    }
}

/**
 * For example, check-in 1000 and check-out 4600 give 3600, narrowed with toInt.
 */
private fun Booking.duration(): Int = (check_out_timestamp() - check_in_timestamp()).toInt()

/**
 * A booking with no invitees yields an empty list, not null; missing user fields become empty
 * strings.
 */
private fun Booking.toParticipants(): List<Participant> =
    invitees()?.map { invitee ->
        val currentUser =
            User(
                invitee.user().user_id().toInt(),
                invitee.user().name().orEmpty(),
                invitee.user().surname().orEmpty(),
                invitee.user().email().orEmpty(),
                invitee.user().picture()?.thumb_2x().orEmpty(),
            )
        Participant(currentUser).apply {
            invitationStatus = invitee.invitationStatus()
        }
    }.orEmpty()

/**
 * One-to-one mapping; the query's unknown case becomes UNKNOWN.
 */
private fun Invitee.invitationStatus(): InvitationStatus =
    when (status()) {
        InviteeStatus.PENDING -> InvitationStatus.NEW
        InviteeStatus.ATTENDING -> InvitationStatus.ATTENDING
        InviteeStatus.NOT_ATTENDING -> InvitationStatus.NOT_ATTENDING
        InviteeStatus.MAYBE -> InvitationStatus.MAYBE
        InviteeStatus.`$UNKNOWN` -> InvitationStatus.UNKNOWN
    }

/**
 * For example, viewer 7 listed as NEW on a booking owned by 3 gives (true, pending code), while
 * the same on a booking owned by 7 gives (false, pending code).
 */
private fun getInvitationStatus(
    booking: Booking,
    currentUser: Me,
    listOfParticipants: List<Participant>?,
): Pair<Boolean, Int> {
    val id = currentUser.userIdOrNull()

    if (id != null) {
        val participant =
            listOfParticipants?.find {
                it.userId == id
            }

        // A viewer absent from the list is never pending, and owners are excluded so their own
        // bookings don't ask for a reply.
        val isPendingInvitation = participant.isPending() && !booking.isOwner(id)

        val invitationStatus =
            participant.statusOr(
                fallback = Participant.INVITATION_STATUS_PENDING,
            )

        return isPendingInvitation to invitationStatus
    }

    // A missing or non-numeric viewer id gives not-pending with the pending code.
    return (false to Participant.INVITATION_STATUS_PENDING)
}

private fun Participant?.isPending(): Boolean = this?.invitationStatus == Participant.InvitationStatus.NEW

private fun Me.userIdOrNull(): Int? = user()?.user_id()?.toIntOrNull()

/**
 * A null participant or an UNKNOWN status falls through to the fallback.
 */
private fun Participant?.statusOr(fallback: Int): Int =
    when (this?.invitationStatus) {
        Participant.InvitationStatus.ATTENDING -> Participant.INVITATION_STATUS_GOING
        Participant.InvitationStatus.NOT_ATTENDING -> Participant.INVITATION_STATUS_NOT_GOING
        Participant.InvitationStatus.MAYBE -> Participant.INVITATION_STATUS_MAYBE
        Participant.InvitationStatus.NEW -> Participant.INVITATION_STATUS_PENDING
        else -> fallback
    }

/**
 * False when the booking has no user or its id does not parse as an Int.
 */
private fun Booking.isOwner(userId: Int): Boolean = user()?.user_id()?.toIntOrNull()?.let { id -> userId == id } == true

/**
 * Anything other than TEAM or MEMBER, including null, maps to NO_PLAN.
 */
private fun BookingPlanUsageType?.toMemberPlanType(): MemberPlan.Type =
    when (this) {
        BookingPlanUsageType.TEAM -> MemberPlan.Type.ORGANIZATION
        BookingPlanUsageType.MEMBER -> MemberPlan.Type.MEMBER
        else -> MemberPlan.Type.NO_PLAN
    }
