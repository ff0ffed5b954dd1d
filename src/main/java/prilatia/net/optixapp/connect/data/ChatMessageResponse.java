/*
 * Pairs an HTTP status with one chat message nested in a wrapper object under the response field.
 */
package prilatia.net.optixapp.connect.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import prilatia.net.optixapp.connect.chat.ChatMessage;

public class ChatMessageResponse extends APIResponse {
  @Expose private final Wrapper response;

  public ChatMessageResponse(@NonNull HttpStatus httpStatus, Wrapper response) {
    super(httpStatus);
    this.response = response;
  }

  /**
   * Requires response to be non-null; unlike the list responses, there is no empty fallback here.
   */
  public ChatMessage getMessage() {
    return response.message;
  }

  public static final class Wrapper {
    @Expose private final ChatMessage message;

    public Wrapper(ChatMessage message) {
      this.message = message;
    }
  }
}
