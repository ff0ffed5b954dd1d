package prilatia.net.optixapp.connect.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base of the Gson response bodies, which all carry {"status": {"code", "message"}} beside their
 * "response".
 */
public abstract class APIResponse {
  @Expose @SerializedName("status") private final HttpStatus status;

  public APIResponse(@NonNull HttpStatus status) {
    this.status = status;
  }

  public HttpStatus getStatus() {
    return status;
  }

  public static final class HttpStatus {
    @Expose @SerializedName("code") private final int code;
    @Expose @SerializedName("message") private final String message;

    public HttpStatus(int code, String message) {
      this.code = code;
      this.message = message;
    }

    public int getCode() {
      return code;
    }

    public String getMessage() {
      return message;
    }

    /**
     * Same rule as the Retrofit responses: only code 200 with message "OK" is a success.
     */
    public boolean isSuccess() {
      return code == 200 && "OK".equals(message);
    }
  }
}
