package prilatia.net.optixapp.homepage.data

import io.reactivex.Single

import prilatia.net.optixapp.homepage.model.Group

/**
 * Defines remote storage for homepage data.
 */
interface HomepageRemoteStorage {
    /**
     * The location id selects the home screen, and the organization id selects the canvases.
     */
    fun getGroups(locationId: Int, organizationId: Int): Single<List<Group>>
}
