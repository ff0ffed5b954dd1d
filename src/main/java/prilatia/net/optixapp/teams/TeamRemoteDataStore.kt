/*
 * Declares the remote team operations: reading a user's teams, members, plans, cards, details,
 * directory and specialty matches, and writing profile, logo, directory listing, admin rights and
 * invitations. TeamAPI, shown, is its implementation. The directory, detail, membership and
 * specialty calls return Single, and the others return Flowable. In TeamAPI each Boolean Flowable
 * emits true once its request completes.
 */
package prilatia.net.optixapp.teams

import android.graphics.Bitmap

import io.reactivex.Flowable
import io.reactivex.Single

import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.teams.model.Specialty

interface TeamRemoteDataStore {
	fun getUserOrganizations(onlyAdmin: Boolean): Flowable<List<Organization>>
	fun getTeamMember(organizationId: Int): Flowable<List<User>>
	fun updateTeam(team: Organization): Flowable<Boolean>
	fun addTeam(teamName: String, user: User): Flowable<Organization>
	fun setTeamLogo(organizationId: Int, createdBitmap: Bitmap): Flowable<String>
	fun getTeamPlans(organizationId: Int) : Flowable<List<MemberPlan>>
	fun deleteTeam(organizationId: Int) : Flowable<Boolean>
	fun getCardsForOrganization(organizationId: Int): Flowable<List<PaymentMethod>>
	/**
	 * peopleId is the membership row id read by getTeamMember, not a user id.
	 */
	fun removeTeamMembers(peopleId: Int) : Flowable<Boolean>
	fun setTeamAdmin(organizationId: Int, userId: Int) : Flowable<Boolean>
	fun revokeTeamAdmin(organizationId: Int, userId: Int) : Flowable<Boolean>
	fun addTeamMembers(organizationId: Int, newParticipants: ArrayList<Participant>) : Flowable<Boolean>
	fun getTeamDetail(teamId: Int) : Single<Organization>
	fun updateTeamMembership(teamId: Int, listOnDirectory: Boolean): Single<Boolean>
	fun searchTeamSpecialities(search: String): Single<List<Specialty>>
	fun getTeamDirectory(): Single<List<Organization>>
}
