/*
 * Caches the user's team list in the shared MemoryCache under one key, stamped with the save time;
 * reads pass the list on only while isValid accepts that stamp within a one-minute window, and
 * otherwise complete empty.
 */
package prilatia.net.optixapp.teams

import io.reactivex.Flowable

import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.TimeSource

class TeamsMemoryCache(private val memoryCache: MemoryCache,
                       private val timeSource: TimeSource) : TeamsLocalDataStore {

    /**
     * Read from timeSource on each access, so saving and the validity check each use the clock at
     * that moment.
     */
    private val now: Long
        get() = timeSource.currentTimeMillis()

    override fun getUserTeams(): Flowable<List<Organization>> {
        return memoryCache.get<InMemoryTeams>("member_teams")
            .filter { it.isValid(now, ONE_MINUTE) }
            .map { it.teams }
            .toFlowable()
    }

    override fun saveUserTeams(teams: List<Organization>) {
        memoryCache.put("member_teams", InMemoryTeams(teams, now))
    }

    data class InMemoryTeams(val teams: List<Organization>,
                             val timestamp: Long) : MemoryCache.TimelyObject(timestamp)

    companion object {
        private val ONE_MINUTE = TimeUnit.MINUTES.toMillis(1)
    }
}
