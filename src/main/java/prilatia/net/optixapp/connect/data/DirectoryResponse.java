/*
 * Reads the member directory from a JSON body shaped as response.members, while APIResponse keeps
 * the HTTP status.
 */
package prilatia.net.optixapp.connect.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.connect.directory.Member;

public final class DirectoryResponse extends APIResponse {
  @Expose @SerializedName("response") private final ResponseWrapper wrapper;

  public DirectoryResponse(@NonNull HttpStatus httpStatus, ResponseWrapper wrapper) {
    super(httpStatus);
    this.wrapper = wrapper;
  }

  /**
   * Returns an immutable empty list when "response" is missing. Only the outer wrapper is checked;
   * members is returned as-is.
   */
  public List<Member> getMembers() {
    if (wrapper == null) {
      return Collections.emptyList();
    }
    return wrapper.members;
  }

  /**
   * Private, so it is only filled by Gson reflection and read by this class.
   */
  private static final class ResponseWrapper {
    @Expose @SerializedName("members") private final List<Member> members;

    public ResponseWrapper(@NonNull List<Member> members) {
      this.members = members;
    }
  }
}
