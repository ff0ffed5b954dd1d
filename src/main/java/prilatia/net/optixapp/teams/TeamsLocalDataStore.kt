/*
 * Contract for caching the user's team list: read as a Flowable, written synchronously.
 */
package prilatia.net.optixapp.teams

import io.reactivex.Flowable

import prilatia.net.optixapp.teams.model.Organization

interface TeamsLocalDataStore {

    fun getUserTeams(): Flowable<List<Organization>>

    fun saveUserTeams(teams: List<Organization>)

}
