/*
 * Wraps the venue list reply, whose venues sit under a "response" object, together with the HTTP
 * status kept by APIResponse. getVenues returns an empty list when that object is absent.
 * Otherwise it passes through whatever list the wrapper holds, which can itself be null.
 */
package prilatia.net.optixapp.login.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.connect.data.APIResponse;

public class VenueListItemResponse extends APIResponse {

  public static final class Wrapper {
    public Wrapper(List<VenueListItem> venues) {
      this.venues = venues;
    }

    @Expose
    @SerializedName("venues")
    private final List<VenueListItem> venues;

  }


  @Expose
  @SerializedName("response")
  private final Wrapper response;

  public VenueListItemResponse(@NonNull HttpStatus networkResponse, Wrapper list) {
    super(networkResponse);
    this.response = list;
  }

  public List<VenueListItem> getVenues() {
    if (response == null)
      return Collections.emptyList();
    return response.venues;
  }
}
