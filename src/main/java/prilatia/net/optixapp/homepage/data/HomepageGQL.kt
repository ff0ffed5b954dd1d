/*
 * Loads the homepage for a location by running two GraphQL queries, the home screen for the
 * location and the app canvases for the organization, and combining them with Single.zip. The zip
 * emits only after both succeed, and fails if either fails. The canvas list is stored in
 * CanvasMemoryCache as a side effect and is also handed to the actions mapping. The home screen's
 * groups are then flattened into a single list of typed sections. A home response without data
 * becomes an error built by handleError, while a canvas response without data counts as an empty
 * list.
 */
package prilatia.net.optixapp.homepage.data

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.rx2.Rx2Apollo

import io.reactivex.Single
import io.reactivex.functions.BiFunction

import java.io.IOException

import retrofit2.Retrofit

import prilatia.net.optixapp.CanvasInfoQuery
import prilatia.net.optixapp.HomeScreenQuery
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.errorOrNull
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache
import prilatia.net.optixapp.homepage.data.sections.toActionsList
import prilatia.net.optixapp.homepage.data.sections.toArticlesList
import prilatia.net.optixapp.homepage.data.sections.toAvailabilityList
import prilatia.net.optixapp.homepage.data.sections.toBookingList
import prilatia.net.optixapp.homepage.data.sections.toCanvasItems
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.sections.ActionsSection
import prilatia.net.optixapp.homepage.model.sections.ArticlesSection
import prilatia.net.optixapp.homepage.model.sections.AvailabilitySection
import prilatia.net.optixapp.homepage.model.sections.BookingSection
import prilatia.net.optixapp.homepage.model.sections.CanvasSection
import prilatia.net.optixapp.user.AuthManager

/**
 * Homepage data store that Uses GraphQL for data retrieval
 */
class HomepageGQL(
        val apollo: ApolloClient,
        val canvasMemoryCache: CanvasMemoryCache,
        val app: PrilatiaApplication,
        val authManager: AuthManager,
        retrofit: Retrofit)
    : HomepageRemoteStorage {

    /**
     * Retrofit client for the logger endpoint, used only from handleError.
     */
    private val logger: LoggerApi = retrofit.create(LoggerApi::class.java)

    private val context = app.applicationContext

    override fun getGroups(locationId: Int, organizationId: Int): Single<List<Group>> {
        val query = HomeScreenQuery.builder().location_id(locationId.toString()).build()
        val canvasQuery = CanvasInfoQuery.builder().organization_id(organizationId.toString()).build()

        // Single.fromObservable fails unless the Apollo observable emits exactly one response.
        // Throwing inside map turns a response with no data into an error on this Single.
        val homeCall = Single.fromObservable(
                Rx2Apollo.from(apollo.query(query))
                        .map { it.data() ?: throw handleError(it) })

        val canvasCall = Single.fromObservable(
                Rx2Apollo.from(apollo.query(canvasQuery))
                        .map { response ->
                            response.data()?.appCanvases().orEmpty().also {
                                // Runs on every canvas response, so an empty result also reaches
                                // the cache as an empty list.
                                canvasMemoryCache.putCanvases(it)
                            }
                        })

        // Both Singles are subscribed to together, and the combiner runs only once each has
        // produced a value.
        return Single.zip(homeCall, canvasCall, BiFunction { homeData, canvasList ->
            getActionsGroup(homeData.mobileHomeScreen().groups(), canvasList, homeData.me())
        })
    }

    /**
     * Builds the exception that is thrown when the home screen response has no data, so that
     * getGroups fails with it.
     */
    private fun handleError(response: Response<HomeScreenQuery.Data>): Exception {
        if (isDebug()) {
            val query = response.operation().queryDocument()
            val variables = response.operation().variables().valueMap()
            val memberId = authManager.memberId()

            logger.log(mapOf(
                    "query" to query,
                    "variables" to variables,
                    "memberId" to memberId,
                    "errors" to response.errors()
            )).subscribe({}, {})
        }

        // Prefers the error that errorOrNull derives from the response. When there is none, it
        // falls back to an IOException carrying the localized invalid-response message.
        return response.errorOrNull(context) ?: IOException(context.getString(R.string.invalid_response_error_message))
    }

    private fun isDebug(): Boolean {
        return "https://api.workspace.example/graphql".contains("catalufa")
    }

    /**
     * Sections from all groups are concatenated in order, and a group whose sections are null adds
     * nothing. The group level itself is not kept. Each recognized section subtype is copied into
     * its model with its own item conversion: actions use the canvas list and bookings use the
     * current user. Any other subtype maps to null and is dropped by mapNotNull.
     */
    private fun getActionsGroup(groups: List<HomeScreenQuery.Group>, canvases: List<CanvasInfoQuery.AppCanvase>, currentUser: HomeScreenQuery.Me): List<Group> {
        return groups.flatMap { it.sections().orEmpty() }.mapNotNull {
            when (it) {
                is HomeScreenQuery.AsContentGroupSectionActions -> {
                    ActionsSection(
                            title = it.title(),
                            description = it.description(),
                            linkTarget = it.link_target(),
                            linkText = it.link_text(),
                            pinned = it.pinned(),
                            items = it.items().toActionsList(canvases)
                    )
                }
                is HomeScreenQuery.AsContentGroupSectionArticles -> {
                    ArticlesSection(
                            title = it.title(),
                            description = it.description(),
                            linkTarget = it.link_target(),
                            linkText = it.link_text(),
                            pinned = it.pinned(),
                            items = it.items().toArticlesList()
                    )
                }
                is HomeScreenQuery.AsContentGroupSectionAvailability -> {
                    AvailabilitySection(
                            title = it.title(),
                            description = it.description(),
                            linkTarget = it.link_target(),
                            linkText = it.link_text(),
                            pinned = it.pinned(),
                            items = it.items().toAvailabilityList()
                    )
                }
                is HomeScreenQuery.AsContentGroupSectionBookings -> {
                    BookingSection(
                            title = it.title(),
                            description = it.description(),
                            linkTarget = it.link_target(),
                            linkText = it.link_text(),
                            pinned = it.pinned(),
                            items = it.items().toBookingList(currentUser))
                }
                is HomeScreenQuery.AsContentGroupSectionCanvases -> {
                    // A canvas section with no height gets 400, so a null height never reaches
                    // CanvasSection.
                    CanvasSection(
                            title = it.title(),
                            description = it.description(),
                            linkTarget = it.link_target(),
                            linkText = it.link_text(),
                            pinned = it.pinned(),
                            height = it.height() ?: 400,
                            items = it.items().toCanvasItems()
                    )
                }
                else -> null
            }
        }
    }
}
