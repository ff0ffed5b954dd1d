package prilatia.net.optixapp.homepage.data

import io.reactivex.Maybe

import prilatia.net.optixapp.homepage.model.Group

/**
 * Defines storage for homepage data that is persisted on the device.
 */
interface HomepageLocalStorage {
    /**
     * Completes empty when nothing usable is stored for the location.
     */
    fun getGroups(locationId: Int): Maybe<List<Group>>
    fun putGroups(locationId: Int, groups: List<Group>)
}
