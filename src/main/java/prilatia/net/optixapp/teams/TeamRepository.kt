/*
 * Gives the teams screens one entry point for team data, sending each call to either TeamAPI,
 * which returns a Single, or the deprecated remote data store, which returns a Flowable, and
 * applying the default threading to the result. Only the listing of the user's organizations also
 * uses the local store: unfiltered remote results are written into it, and when the caller allows
 * it, a cached list can answer instead of the network.
 */
package prilatia.net.optixapp.teams

import android.content.Context
import android.graphics.Bitmap

import io.reactivex.Flowable
import io.reactivex.Single

import retrofit2.Retrofit

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIInvoicingService
import prilatia.net.optixapp.api.APITeamService
import prilatia.net.optixapp.api.APIUserService
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.teams.model.Specialty
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueManager

/**
 * The application is cast to Context for each API service; localStore is the only state kept
 * beside the two remote clients, and only getUserOrganizations reads or writes it.
 */
class TeamRepository(app: PrilatiaApplication,
                     retrofit: Retrofit,
                     auth: AuthManager,
                     venueManager: VenueManager,
                     private val localStore: TeamsLocalDataStore
) {

    @Deprecated(
        message = "Use TeamAPI instead"
    )
    /**
     * Built from the user, team and invoicing services, it still serves the organization listing
     * and every call from getCardsForOrganization onward.
     */
    private val remoteDataStore = TeamRemoteDataStoreRxImpl(
        APIUserService(app as Context),
        APITeamService(app as Context),
        APIInvoicingService(app as Context))

    /**
     * Serves team detail, membership, directory and specialty search, each as a Single threaded by
     * the withDefaultThreading extension.
     */
    private val teamApi = TeamAPI(retrofit, app, auth, venueManager)

    fun getTeamDetail(teamId: Int): Single<Organization> {
        return teamApi.getTeamDetail(teamId)
            .withDefaultThreading()
    }

    fun updateTeamMembership(teamId: Int, listOnDirectory: Boolean): Single<Boolean> {
        return teamApi.updateTeamMembership(teamId, listOnDirectory)
            .withDefaultThreading()
    }

    /**
     * Because invalidateCache defaults to true, the cache is read only when a caller passes false
     * and onlyAdmin is false.
     */
    fun getUserOrganizations(onlyAdmin: Boolean, invalidateCache: Boolean = true): Flowable<List<Organization>> {
        val local = localStore.getUserTeams()
        // Only unfiltered remote results overwrite the cached teams.
        val remote = remoteDataStore.getUserOrganizations(onlyAdmin)
            .doOnNext { if (!onlyAdmin) localStore.saveUserTeams(it) }

        // With a usable cache, take the cached teams if present, otherwise fall back to the remote ones
        val orgs = if (invalidateCache || onlyAdmin) {
            // Bypasses the cache; unfiltered results still refresh it through the doOnNext above.
            remote
        } else {
            // concat subscribes to remote only after local completes, and take(1) cancels after
            // the first list, so a fresh cached list ends the call with no network request and no
            // save; a missing or expired entry makes local complete empty, and the remote list is
            // then emitted and cached.
            Flowable.concat(local, remote).take(1)
        }

        return orgs.withDefaultThreading()
    }

    fun getTeamDirectory(): Single<List<Organization>> {
        return teamApi.getTeamDirectory()
            .withDefaultThreading()
    }

    /**
     * Threading is applied to the Single before it becomes a Flowable to match the declared return
     * type.
     */
    fun searchTeamSpecialities(search: String): Flowable<List<Specialty>> {
        return teamApi.searchTeamSpecialities(search)
            .withDefaultThreading()
            .toFlowable()
    }

    /**
     * From here on, every call goes to the deprecated remote store and uses the RxUtils
     * transformer instead of the withDefaultThreading extension.
     */
    fun getCardsForOrganization(organizationId: Int): Flowable<List<PaymentMethod>> {
        return remoteDataStore.getCardsForOrganization(organizationId)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    /**
     * Team changes here do not touch localStore, so getUserOrganizations can still serve a list
     * cached before the change until that entry expires.
     */
    fun updateTeam(team: Organization): Flowable<Boolean> {
        return remoteDataStore.updateTeam(team)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun deleteTeam(organizationId: Int): Flowable<Boolean> {
        return remoteDataStore.deleteTeam(organizationId)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun addTeam(teamName: String, user: User): Flowable<Organization> {
        return remoteDataStore.addTeam(teamName, user)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun setTeamLogo(organizationId: Int, createdBitmap: Bitmap): Flowable<String> {
        return remoteDataStore.setTeamLogo(organizationId, createdBitmap)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun getTeamPlans(organizationId: Int): Flowable<List<MemberPlan>> {
        return remoteDataStore.getTeamPlans(organizationId)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun getTeamMember(organizationId: Int): Flowable<List<User>> {
        return remoteDataStore.getTeamMember(organizationId)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun addTeamMembers(organizationId: Int, newParticipants: ArrayList<Participant>): Flowable<Boolean> {
        return remoteDataStore.addTeamMembers(organizationId, newParticipants)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun removeTeamMembers(peopleId: Int): Flowable<Boolean> {
        return remoteDataStore.removeTeamMembers(peopleId)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun setTeamAdmin(organizationId: Int, userId: Int): Flowable<Boolean> {
        return remoteDataStore.setTeamAdmin(organizationId, userId)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun revokeTeamAdmin(organizationId: Int, userId: Int): Flowable<Boolean> {
        return remoteDataStore.revokeTeamAdmin(organizationId, userId)
            .compose(RxUtils.flowableWithDefaultThreading())
    }
}
