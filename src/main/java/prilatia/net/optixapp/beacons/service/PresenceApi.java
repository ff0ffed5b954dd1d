/*
 * Talks to the presence and workspace-beacon endpoints over Retrofit. Each public method reads the
 * stored access token, builds form fields from a model, and calls the matching method of the
 * private Api interface, then maps the reply or logs its body. The device id is read once at
 * construction, while the venue id comes from VenueManager on every request, so a venue change
 * applies from the next call. The reactive types differ by call: report yields a Single of HTTP
 * success, presence an Observable, and the beacon calls Flowables.
 */
package prilatia.net.optixapp.beacons.service;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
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

import prilatia.net.optixapp.beacons.model.Measurements;
import prilatia.net.optixapp.beacons.model.NextBeacon;
import prilatia.net.optixapp.beacons.model.NextBeaconResponse;
import prilatia.net.optixapp.beacons.model.Presence;
import prilatia.net.optixapp.beacons.model.PresenceResponse;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.venue.VenueManager;

public class PresenceApi implements PresenceRemoteDataStore {

    private final Context context;
    private final Api api;
    private final Gson gson;
    private final VenueManager venueManager;
    private final String deviceId;


    public PresenceApi(Context context, Retrofit retrofit, Gson gson, VenueManager venueManager) {
        // Keeping the application context avoids holding on to the activity or service that was
        // passed in.
        this.context = context.getApplicationContext();
        // Retrofit builds the Api implementation from its annotations; the base URL and converters
        // come from the Retrofit instance passed in.
        this.api = retrofit.create(Api.class);
        this.gson = gson;
        this.deviceId = DeviceMetrics.getDeviceID(context);
        this.venueManager = venueManager;
    }

    @Override
    public Single<Boolean> report(Measurements measurements) {
        BeaconsLog.i("Reporting presence to the server - %s", measurements.toString());
        // The token and params are captured now, when report is called, while the request itself
        // runs when the Single is subscribed.
        return api.report(getToken(), getReportParams(measurements))
                .doOnSuccess(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(Response<ResponseBody> responseBodyResponse) throws Exception {
                        try {
                            // Reading the body with string consumes it. It is only logged here,
                            // and the map step below looks only at the status.
                            if (responseBodyResponse.body() != null) {
                                BeaconsLog.i("Presence data successfully reported: %s", responseBodyResponse.body().string());
                            }
                        } catch (IOException e) {
                            BeaconsLog.e("Error parsing presence report response: %s", e.getMessage());
                        }
                    }
                })
                .map(new Function<Response<ResponseBody>, Boolean>() {
                    @Override
                    public Boolean apply(Response<ResponseBody> responseBodyResponse) throws Exception {
                        // True only for HTTP 2xx. A server error reaches the subscriber as false
                        // rather than as an error, while network failures arrive as errors.
                        return responseBodyResponse.isSuccessful();
                    }
                });
    }

    @Override
    public Observable<Presence> presence() {
        return api.presence(getToken(), venueManager.getVenueId())
                .map(new Function<PresenceResponse, Presence>() {
                    @Override
                    public Presence apply(@NonNull PresenceResponse presenceResponse) throws Exception {
                        // Unwraps the payload from the response envelope.
                        return presenceResponse.response;
                    }
                })
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Flowable<NextBeacon> getNextBeacon() {
        return api.getNextBeacon(getToken(), venueManager.getVenueId())
                .map(new Function<NextBeaconResponse, NextBeacon>() {
                    @Override
                    public NextBeacon apply(@NonNull NextBeaconResponse nextBeaconResponse) throws Exception {
                        // The check is on the status code inside the response body, not the HTTP
                        // code; any other value becomes an error on the stream.
                        if (nextBeaconResponse.getStatus().getCode() != 200) {
                            throw new Exception("Could not get next beacon information.");
                        }
                        NextBeacon nextBeacon = nextBeaconResponse.getNextBeacon();
                        // The returned beacon is marked enabled before it reaches subscribers.
                        nextBeacon.setBeaconEnabled(true);
                        return nextBeacon;
                    }
                });
    }

    @Override
    public Flowable<Response<ResponseBody>> addBeacon(DashboardBeacon beacon) {
        // Retrofit gives a null body for non-2xx replies, so only successful bodies are logged.
        // The same Response then reaches the caller with its body already read.
        return api.addBeacon(getToken(), getAddBeaconParams(beacon))
                .doOnNext(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(@NonNull Response<ResponseBody> response) throws Exception {
                        try {
                            if (response.body() != null) {
                                BeaconsLog.d("Presence API response: %s", response.body().string());
                            }
                        } catch (IOException e) {
                            BeaconsLog.e("Error parsing response: %s", e.getMessage());
                        }
                    }
                });
    }

    @Override
    public Flowable<Response<ResponseBody>> deleteBeacon(int beaconId) {
        // Only the beacon id is sent; logging works as in addBeacon.
        return api.deleteBeacon(getToken(), getDeleteBeaconParams(beaconId))
                .doOnNext(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(@NonNull Response<ResponseBody> response) throws Exception {
                        try {
                            if (response.body() != null) {
                                BeaconsLog.d("Presence API response: %s", response.body().string());
                            }
                        } catch (IOException e) {
                            BeaconsLog.e("Error parsing response: %s", e.getMessage());
                        }
                    }
                });
    }

    @Override
    public Flowable<Response<ResponseBody>> updateBeacon(DashboardBeacon beacon) {
        return api.updateBeacon(getToken(), getUpdateBeaconParams(beacon))
                .doOnNext(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(@NonNull Response<ResponseBody> response) throws Exception {
                        try {
                            if (response.body() != null) {
                                BeaconsLog.d("Presence API response: %s", response.body().string());
                            }
                        } catch (IOException e) {
                            BeaconsLog.e("Error parsing response: %s", e.getMessage());
                        }
                    }
                });
    }

    /**
     * Example: with a ranging event holding two beacons, the map gets beacons[0] and beacons[1],
     * each a JSON string of one beacon info, and timestamp carries the event's time instead of
     * createdAt.
     */
    private Map<String, Object> getReportParams(Measurements measurements) {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", measurements.getCreatedAt());
        params.put("venue_id", venueManager.getVenueId());
        params.put("device_id", deviceId);
        params.put("push_notification_token", measurements.getPushToken());
        params.put("battery_level", measurements.getBatteryLevel());
        // Bluetooth state is sent as 1 or 0.
        params.put("bluetooth", measurements.isBluetoothEnabled() ? 1 : 0);
        // wifi_name is sent only when DeviceMetrics accepts the SSID.
        if (DeviceMetrics.isValidWifiNetwork(measurements.getWifiSSID())) {
            params.put("wifi_name", measurements.getWifiSSID());
        }
        Location location = measurements.getLocation();
        if (location != null) {
            params.put("gps_latitude", location.getLatitude());
            params.put("gps_longitude", location.getLongitude());
            params.put("gps_accuracy", location.getAccuracy());
            params.put("gps_altitude", location.getAltitude());
        }
        if (measurements.getRangingEvent() != null) {
            // HashMap.put replaces the createdAt value set above, so the event time wins whenever
            // an event exists.
            params.put("timestamp", measurements.getRangingEvent().getTimestamp());
            List<?> beaconInfos = measurements.getRangingEvent().getBeaconInfos();
            for (int i = 0; i < beaconInfos.size(); i++) {
                params.put("beacons[" + i + "]", gson.toJson(beaconInfos.get(i)));
            }
        }
        return params;
    }

    /**
     * Floor plan and coordinates go only together. floorplan_id is sent when above 0, and each
     * coordinate only inside that branch and when above -1, so a coordinate of 0 is sent and -1 is
     * left out.
     */
    private Map<String, Object> getAddBeaconParams(DashboardBeacon beacon) {
        Map<String, Object> params = new HashMap<>();
        params.put("ws_id", beacon.getWorkspaceId());
        params.put("uuid", beacon.getUuid());
        params.put("description", beacon.getName());
        params.put("major", beacon.getMajor());
        params.put("minor", beacon.getMinor());
        params.put("beacon_range", beacon.getRange());

        if (beacon.getFloorPlanId() > 0) {
            params.put("floorplan_id", beacon.getFloorPlanId());
            if (beacon.getLocationX() > -1) {
                params.put("location_x", beacon.getLocationX());
            }

            if (beacon.getLocationY() > -1) {
                params.put("location_y", beacon.getLocationY());
            }
        }

        return params;
    }

    private Map<String, Object> getDeleteBeaconParams(int beaconId) {
        Map<String, Object> params = new HashMap<>();
        params.put("beacon_id", beaconId);
        return params;
    }

    /**
     * Unlike add, each optional field stands alone. Workspace and floor plan go only when above 0,
     * the MAC address only when non-empty, and each coordinate when above -1, even with no floor
     * plan.
     */
    private Map<String, Object> getUpdateBeaconParams(DashboardBeacon beacon) {
        Map<String, Object> params = new HashMap<>();
        params.put("beacon_id", beacon.getBeaconId());
        params.put("uuid", beacon.getUuid());
        params.put("description", beacon.getName());
        params.put("major", beacon.getMajor());
        params.put("minor", beacon.getMinor());
        params.put("beacon_range", beacon.getRange());
        if (beacon.getWorkspaceId() > 0) {
            params.put("ws_id", beacon.getWorkspaceId());
        }

        if (beacon.getMacAddress() != null && beacon.getMacAddress().length() > 0) {
            params.put("mac_address", beacon.getMacAddress());
        }

        if (beacon.getFloorPlanId() > 0) {
            params.put("floorplan_id", beacon.getFloorPlanId());
        }

        if (beacon.getLocationX() > -1) {
            params.put("location_x", beacon.getLocationX());
        }

        if (beacon.getLocationY() > -1) {
            params.put("location_y", beacon.getLocationY());
        }

        return params;
    }

    /**
     * Every endpoint sends the token in an access_token header. The POST endpoints send params as
     * URL-encoded form fields through FieldMap.
     */
    private interface Api {

        @FormUrlEncoded
        @POST("presence/store/")
        Single<Response<ResponseBody>> report(@Header("access_token") String accessToken, @FieldMap Map<String, Object> params);

        @GET("presence/whereami/")
        Observable<PresenceResponse> presence(@Header("access_token") String accessToken, @Query("venue_id") int venueId);

        @GET("workspaces/beacons/next/")
        Flowable<NextBeaconResponse> getNextBeacon(@Header("access_token") String accessToken, @Query("venue_id") int venueId);

        @FormUrlEncoded
        @POST("workspaces/beacons/add/")
        Flowable<Response<ResponseBody>> addBeacon(@Header("access_token") String accessToken, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("workspaces/beacons/delete/")
        Flowable<Response<ResponseBody>> deleteBeacon(@Header("access_token") String accessToken, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST("workspaces/beacons/update/")
        Flowable<Response<ResponseBody>> updateBeacon(@Header("access_token") String accessToken, @FieldMap Map<String, Object> params);
    }

    /**
     * Read from shared preferences on each request, so a newly stored token is used at once. An
     * empty string is sent when none is stored.
     */
    private String getToken() {
        return context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE).getString("auth_accessToken", "");
    }
}
