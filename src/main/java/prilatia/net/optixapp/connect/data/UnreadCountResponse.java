package prilatia.net.optixapp.connect.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Number of unread chat messages, sent as {"response": {"count": n}}.
 */
public final class UnreadCountResponse extends APIResponse {
  @Expose @SerializedName("response") private final Wrapper response;

  public UnreadCountResponse(@NonNull HttpStatus httpStatus, Wrapper response) {
    super(httpStatus);
    this.response = response;
  }

  /**
   * A body without a response object counts as no unread messages.
   */
  public int getCount() {
    if (response == null) {
      return 0;
    }
    return response.count;
  }

  public static final class Wrapper {
    @Expose @SerializedName("count") private final int count;

    public Wrapper(int count) {
      this.count = count;
    }
  }
}
