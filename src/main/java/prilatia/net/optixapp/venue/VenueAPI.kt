/*
 * Implements VenueRemoteDataStore on top of a Retrofit-generated private Api interface. Each
 * public method issues one request, or two in getVenue, and turns the reply into domain models in
 * one of three ways: parsing a raw ResponseBody with convertToJson or convertToJsonArray plus
 * model constructors, stripping a RetrofitResponse envelope with unwrap, or mapping a Gson-bound
 * response class. The venue id and access token are read through getters whenever a method builds
 * its request, so requests follow whichever venue and token are current. getVenue also stores the
 * venue JSON and derived settings as side effects.
 */
package prilatia.net.optixapp.venue

import android.content.Context
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import prilatia.net.optixapp.Features
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.VenueSettings
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.bookings.model.FilterSettings
import prilatia.net.optixapp.bookings.model.FilterSettingsResponse
import prilatia.net.optixapp.dataModels.Amenity
import prilatia.net.optixapp.dataModels.ProfileOptions
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.login.model.VenueListItem
import prilatia.net.optixapp.login.model.VenueListItemResponse
import prilatia.net.optixapp.plans.model.PlanKotlin
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.setString
import prilatia.net.optixapp.utilities.rx.convertToJson
import prilatia.net.optixapp.utilities.rx.convertToJsonArray
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.unwrap
import prilatia.net.optixapp.venue.feedback.WorkspaceSelectorActivity
import prilatia.net.optixapp.venue.venueLocation.VenueInfo
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.venue.venueLocation.VenueLocationsResponse
import prilatia.net.optixapp.venue.venueLocation.VenueNetwork

class VenueAPI(private val app: PrilatiaApplication, retrofit: Retrofit, private val venueManager: VenueManager, private val authManager: AuthManager) : VenueRemoteDataStore {

    /**
     * Created once per instance from the injected Retrofit, so base URL and converters come from
     * that Retrofit.
     */
    private val api = retrofit.create(Api::class.java)

    /**
     * Re-read on every access, so a refreshed token is used without rebuilding this class;
     * getWorkspaces takes its token from authManager instead.
     */
    private val token: String
        get() = APIAuthService.getAccessToken(app)

    /**
     * Evaluated when a public method is called and its request arguments are built, not later when
     * the returned stream is subscribed.
     */
    private val venueId: Int
        get() = venueManager.getVenueId()

    /**
     * The raw body is parsed as a JSON array and each index is turned into a Workspace, so a
     * two-element array yields a two-item list.
     */
    override fun getWorkspaces(): Single<List<Workspace>> = api
            .getWorkspaces(authManager.accessToken(), venueId.toString())
            .convertToJsonArray()
            .map { jsonArray ->
                (0 until jsonArray.length()).map {
                    Workspace(jsonArray.optJSONObject(it))
                }
            }
            .onNewThread()

    /**
     * Builds a multipart form of text parts plus an optional image part and posts it as one
     * request.
     */
    override fun reportIssue(category: String, subcategory: String, locationId: Int, workspaceId: Int, note: String?, imageFile: File?): Flowable<Boolean> {
        val partHashMap = HashMap<String, RequestBody>()
        partHashMap["venue_id"] = createTextBody("" + venueId)
        partHashMap["location_id"] = createTextBody("" + locationId)
        // lowercase() uses the invariant locale, so "Wifi" becomes "wifi" whatever the device
        // language.
        partHashMap["category1"] = createTextBody(category.lowercase())
        partHashMap["category2"] = createTextBody(subcategory.lowercase())
        // A null note leaves the notes part out entirely, while an empty string is still sent.
        note?.let { partHashMap["notes"] = createTextBody(it) }
        // The sentinel means no workspace was chosen, and in that case ws_id is not sent.
        if (workspaceId != WorkspaceSelectorActivity.DEFAULT_SELECTED_WORKSPACE) {
            partHashMap["ws_id"] = createTextBody("" + workspaceId)
        }
        // The file is sent under the part name "image" with the fixed filename image.jpg. A null
        // file gives a null part, which Retrofit leaves out of the request.
        val image: MultipartBody.Part? = imageFile?.let {
            val file = RequestBody.create(MediaType.parse("image/*"), it)
            MultipartBody.Part
                    .createFormData("image", "image.jpg", file)
        }

        val result = api.reportIssue(token, partHashMap, image)
        // A 2xx response maps to true and any other status to false, since the Response wrapper
        // does not throw; only transport errors reach onError.
        return result.map { it.isSuccessful }
    }

    /**
     * The scope list asks the server to embed hours, map, Wi-Fi IP, gallery, amenities and host in
     * each location. No access token header is sent.
     */
    override fun getVenueLocations(): Flowable<List<VenueLocation>> = api
            .getVenueLocations(venueId, "hours,map,wifi_ip,gallery,amenities,host")
            .logErrors()
            .map { it.venueLocations }

    /**
     * Uses the same scope as getVenueLocations, but for one location addressed by path.
     */
    override fun getVenueLocation(locationId: Int): Flowable<VenueLocation> = api
            .getVenueLocation(locationId.toString(), "hours,map,wifi_ip,gallery,amenities,host")
            .logErrors()
            .map { it.venueLocation }

    /**
     * unwrap strips the RetrofitResponse envelope and leaves the plan list.
     */
    override fun getAllPlans(): Single<List<PlanKotlin>> = api
            .getAllPlans(token, venueId)
            .unwrap()

    override fun getUserVenueList(email: String): Flowable<List<VenueListItem>> = api
            .getUserVenueList(token, email, "locations")
            .map { it.venues }

    /**
     * An empty name returns an empty list without a request. For example, "" gives [], while "ab"
     * sends search_strict=ab with has_optix=1 and onboardable=1.
     */
    override fun getVenueList(name: String): Single<List<VenueListItem>> {
        if (name.isEmpty()) {
            return Single.just(ArrayList())
        }
        return api
                .getVenueList(token, name, "locations")
                .unwrap()
    }

    /**
     * Unlike most calls here, this request is not scoped to the current venue.
     */
    override fun getWorkspaceAmenities(): Single<List<Amenity>> = api
            .getWorkspaceAmenities(token)
            .unwrap()

    /**
     * Reads response.filters straight from the envelope rather than going through unwrap.
     */
    override fun getWorkspaceFilters(venueLocationId: Int, bookingType: String): Single<FilterSettings> = api
            .getWorkspaceFilters(token, venueLocationId.toString(), bookingType)
            .onNewThread()
            .map {
                it.response.filters
            }

    /**
     * Fetches the venue and its profile field options in parallel and zips them. Only the Venue is
     * emitted; the options matter only through their side effect.
     */
    override fun getVenue(venueId: Int): Single<Venue> {
        val getVenue = api
                .getVenue(venueId.toString(),"full,organizations,membership,sign_on_methods,payout_methods,app_links,payment_gateway,integrations")
                .convertToJson()
                .doOnSuccess {
                    // The raw JSON is saved under key "venue" before parsing, so it stays stored
                    // even if Venue construction then throws. apply() writes to disk
                    // asynchronously.
                    val editor = app.getSharedPreferences("venue", Context.MODE_PRIVATE).edit()
                    editor.setString("venue" to it.toString())
                    editor.apply()
                }
                .map { Venue(it) }
                .doOnSuccess {
                    // Publishes the venue globally, then writes settings. Features and
                    // specialities are written only when membership is present.
                    APIVenueService.venue = it
                    VenueSettings.with(app).writeSettings(it)
                    it.membership?.let {
                        Features.with(app).writeFeatures(it)
                        Specialities.with(app).writeSpecialities(it)
                    }
                }
        val getProfileSettings = api
                .getVenueProfileSettings(venueId.toString())
                .convertToJson()
                .map { ProfileOptions(it) }
                .doOnSuccess {
                    // Both chains call writeSpecialities, and which one runs last depends on which
                    // response arrives last.
                    Specialities.with(app).writeSpecialities(it)
                }

        // If either request fails, the zipped Single fails, even though the other chain's side
        // effects may already have run.
        return Single.zip(getVenue, getProfileSettings, BiFunction<Venue, ProfileOptions, Venue> { venue, _ ->  venue})
    }

    /**
     * Queries a fixed venue id rather than the current venueId; a missing appConfig gives false.
     */
    override fun getIsNetwork(): Single<Boolean> {
        return api
                .getVenue(20516.toString(), "basic,membership")
                .convertToJson()
                .map { Venue(it) }
                .map { it.appConfig?.isNetwork() ?: false }
    }

    /**
     * Walks network → venues → locations and builds one VenueInfo for each venue object.
     */
    override fun getVenueNetwork(venueId: Int): Single<VenueNetwork> = api
            .getVenueNetwork(venueId.toString(),"venues,locations,membership,gallery")
            .convertToJson()
            .map {
                val networkData = it.optJSONObject("network")
                // Missing id or name fall back to -1 and "". If "network" or "venues" is absent,
                // the opt call returns null and the next dereference throws, which the Single
                // reports as an error.
                val networkId = networkData.optInt("network_id", -1)
                val networkName = networkData.optString("name", "")
                val venueListJson = networkData.optJSONArray("venues")
                val venuesList = ArrayList<VenueInfo>()
                for(i in 0 until venueListJson.length()) {
                    val venue = venueListJson.getJSONObject(i)
                    val venueLocationJson = venue.optJSONArray("locations")
                    val venueLocations = ArrayList<VenueLocation>()
                    // Every location object in a venue becomes one VenueLocation, kept in server
                    // order.
                    for(j in 0 until venueLocationJson.length()) {
                        val venueLocation = venueLocationJson.getJSONObject(j)
                        venueLocations.add(VenueLocation(venueLocation))
                    }
                    // The venue JSON is parsed with the same Venue constructor that getVenue uses.
                    venuesList.add(VenueInfo(Venue(venue),venueLocations))
                }
                VenueNetwork(networkId, networkName, venuesList)
            }
            .onNewThread()
    /*
    Data classes
*/

    class VenueLocationResponse(@Expose @SerializedName("response")
                                val venueLocation: VenueLocation)

    /*
        API
    */

    private interface Api {

        @GET("workspaces/")
        fun getWorkspaces(@Header("access_token") token: String,
                                 @Query("venue_id") venueId: String)
                : Single<ResponseBody>

        // The reply is wrapped in Response, so a non-2xx status arrives as a value rather than as
        // an error.
        @Multipart
        @POST("venues/issues/create/")
        fun reportIssue(@Header("access_token") token: String,
                        @PartMap params: HashMap<String, RequestBody>,
                        @Part image: MultipartBody.Part?)
                : Flowable<Response<ResponseBody>>

        // No access_token header is sent on this request or on the single-location lookup.
        @GET("locations/")
        fun getVenueLocations(@Query("venue_id") venueId: Int,
                              @Query("scope") scope: String)
                : Flowable<VenueLocationsResponse>

        @GET("locations/get/{locationId}/")
        fun getVenueLocation(@Path("locationId") id: String,
                             @Query("scope") scope: String)
                : Flowable<VenueLocationResponse>

        @GET("plans/")
        fun getAllPlans(@Header("access_token") token: String,
                        @Query("venue_id") venueId: Int)
                : Single<RetrofitResponse<List<PlanKotlin>>>

        @GET("members/memberships/")
        fun getUserVenueList(@Header("access_token") token: String,
                             @Query("email") email: String,
                             @Query("scope") scope: String)
                : Flowable<VenueListItemResponse>

        // The default has_optix and onboardable values are sent on every call, because the caller
        // never overrides them.
        @GET("venues/")
        fun getVenueList(
            @Header("access_token") token: String,
            @Query("search_strict") name: String,
            @Query("scope") scope: String,
            @Query("has_optix") hasOptix: Int = 1,
            @Query("onboardable") onboardable: Int = 1
        ): Single<RetrofitResponse<List<VenueListItem>>>

        @GET("amenities/workspace/")
        fun getWorkspaceAmenities(
            @Header("access_token") token: String
        ) : Single<RetrofitResponse<List<Amenity>>>

        @GET("workspaces/filters/")
        fun getWorkspaceFilters(@Header("access_token") token: String,
                               @Query("location_id") venueLocationId: String,
                               @Query("booked_as") bookingType: String)
                : Single<RetrofitResponse<FilterSettingsResponse>>

        // portal=1 is always sent, and a null scope is omitted from the query by Retrofit.
        @GET("venues/get/{venueId}/")
        fun getVenue(@Path("venueId") venueId: String,
                     @Query("scope") scope: String? = null,
                     @Query("portal") portal: String = "1")
                : Single<ResponseBody>

        @GET("venues/options/profileFields/")
        fun getVenueProfileSettings(@Query("venue_id") venueId: String)
                : Single<ResponseBody>

        // Returns a raw body, which getVenueNetwork parses by hand.
        @GET("networks/venue/")
        fun getVenueNetwork(@Query("venue_id") venueId: String,
                            @Query("scope") scope: String)
                : Single<ResponseBody>
    }

    /*
        Helper methods
    */

    private fun createTextBody(param: String): RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), param)
}
