/*
 * Talks to the venue floor-plan REST endpoints through a Retrofit interface to fetch a location's
 * floor plans and to add or remove a beacon at a position on a plan. Every request sends a stored
 * access token as a header and the current venue id from VenueManager. Both are read at call time,
 * so values changed after construction are picked up. The add and delete calls run on the IO
 * scheduler and log each raw response body before passing it on. The fetch call unwraps the nested
 * JSON and drops plans that lack a name or image URL.
 */
package prilatia.net.optixapp.beacons.floorPlan;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.venue.VenueManager;

public class FloorPlanApiService {
    private final Api api;
    private final VenueManager venueManager;
    private final Context context;

    public FloorPlanApiService(Context context, Retrofit retrofit, VenueManager venueManager) {
        // Keeps the application context, which lives as long as the process, so the service holds
        // no shorter-lived Activity.
        this.context = context.getApplicationContext();
        // Retrofit generates the Api implementation from the annotated interface below and
        // resolves its paths against this Retrofit's base URL.
        this.api = retrofit.create(Api.class);
        this.venueManager = venueManager;
    }

    /**
     * Logs each response body as a side effect. The body is buffered and logged from a copy, so
     * subscribers can still read it; a null body, which Retrofit returns for error codes, is skipped.
     */
    private final Consumer<Response<ResponseBody>> logResponse = new Consumer<Response<ResponseBody>>() {
        @Override
        public void accept(@NonNull Response<ResponseBody> response) throws Exception {
            try {
                ResponseBody body = response.body();
                if (body != null) {
                    body.source().request(Long.MAX_VALUE);
                    BeaconsLog.i("Presence API response: %s", body.source().buffer().clone().readUtf8());
                }
            } catch (IOException e) {
                // Read failures are only logged and the exception is swallowed, so the response
                // still reaches downstream subscribers.
                BeaconsLog.e("Error parsing response: %s", e.getMessage());
            }
        }
    };

    public Flowable<Response<ResponseBody>> addBeaconToFloorPlan(int floorPlanId, int beaconId, float locationX, float locationY) {
        Map<String, Object> options = getAddBeaconFloorPlanParams(floorPlanId, beaconId, locationX, locationY);
        // subscribeOn moves the request to the IO pool, and doOnNext logs each emitted response
        // without altering it.
        return api.addBeaconToFloorPlan(getToken(), options)
                .subscribeOn(Schedulers.io())
                .doOnNext(logResponse);
    }

    public Flowable<Response<ResponseBody>> deleteBeaconToFloorPlan(int floorPlanId, int beaconId) {
        Map<String, Object> options = getDeleteBeaconFloorPlanParams(floorPlanId, beaconId);
        return api.deleteBeaconToFloorPlan(getToken(), options)
                .subscribeOn(Schedulers.io())
                .doOnNext(logResponse);
    }

    public Flowable<List<FloorPlan>> getFloorPlans(int locationId) {
        return api.getFloorPlans(getToken(), venueManager.getVenueId(), locationId)
                .map(new Function<FloorPlanResponse, List<FloorPlan>>() {
                    @Override
                    public List<FloorPlan> apply(@NonNull FloorPlanResponse floorPlanResponse) throws Exception {
                        // Copies the list so removals leave the parsed response untouched; a
                        // missing floorplans array arrives here as an empty list.
                        final List<FloorPlan> floorPlans = new ArrayList<>(floorPlanResponse.response.getFloorPlans());
                        final Iterator<FloorPlan> iterator = floorPlans.iterator();
                        while (iterator.hasNext()) {
                            final FloorPlan floorPlan = iterator.next();
                            // TextUtils.isEmpty treats null as empty, so a plan with a null or
                            // zero-length name or URL is dropped; e.g. three plans where one lacks
                            // a URL yield two.
                            if (TextUtils.isEmpty(floorPlan.name) || TextUtils.isEmpty(floorPlan.fileUrl)) {
                                iterator.remove();
                            }
                        }
                        return floorPlans;
                    }
                });
    }

    private Map<String, Object> getAddBeaconFloorPlanParams(int floorPlanId, int beaconId, float locationX, float locationY) {
        Map<String, Object> params = new HashMap<>();
        // Keys match the form field names the addBeacon endpoint receives, and the venue comes
        // from VenueManager rather than from the caller.
        params.put("venue_id", venueManager.getVenueId());
        params.put("floorplan_id", floorPlanId);
        params.put("beacon_id", beaconId);
        params.put("location_x", locationX);
        params.put("location_y", locationY);
        return params;
    }

    private Map<String, Object> getDeleteBeaconFloorPlanParams(int floorPlanId, int beaconId) {
        Map<String, Object> params = new HashMap<>();
        params.put("venue_id", venueManager.getVenueId());
        params.put("floorplan_id", floorPlanId);
        params.put("beacon_id", beaconId);
        return params;
    }

    private String getToken() {
        // Reads the saved access token from private shared preferences and returns an empty string
        // when none is stored.
        return context.getSharedPreferences("prilatia.net.optixapp.workup", 0).getString("auth_accessToken", "");
    }

    /**
     * The token goes in an access_token header, fetch parameters go as query strings, and beacon
     * edits go as form-encoded fields taken from the map.
     */
    private interface Api {

        @GET("venues/floorplans/get/")
        Flowable<FloorPlanResponse> getFloorPlans(@Header("access_token") String token, @Query("venue_id") int venueId, @Query("location_id") int locationId);

        @POST("venues/floorplans/addBeacon/")
        @FormUrlEncoded
        Flowable<Response<ResponseBody>> addBeaconToFloorPlan(@Header("access_token") String token, @FieldMap Map<String, Object> fields);

        @POST("venues/floorplans/deleteBeacon/")
        @FormUrlEncoded
        Flowable<Response<ResponseBody>> deleteBeaconToFloorPlan(@Header("access_token") String token, @FieldMap Map<String, Object> fields);
    }

    /**
     * Matches JSON shaped as an object whose response member holds a floorplans array.
     */
    public static final class FloorPlanResponse {
        @Expose
        @SerializedName("response")
        private final Wrapper response;

        public FloorPlanResponse(Wrapper response) {
            this.response = response;
        }

        public static final class Wrapper {
            @Expose
            @SerializedName("floorplans")
            private final List<FloorPlan> floorPlans;

            public Wrapper(List<FloorPlan> floorPlans) {
                this.floorPlans = floorPlans;
            }

            public List<FloorPlan> getFloorPlans() {
                // Gson leaves the field null when the key is missing, so this returns an empty
                // list instead and callers need no null check.
                return floorPlans == null ? Collections.<FloorPlan>emptyList() : floorPlans;
            }
        }
    }
}
