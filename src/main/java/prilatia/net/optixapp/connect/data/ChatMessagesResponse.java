/*
 * Maps the JSON "response" array straight onto a list of chat messages, while APIResponse keeps
 * the HTTP status.
 */
package prilatia.net.optixapp.connect.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.connect.chat.ChatMessage;

public final class ChatMessagesResponse extends APIResponse {
  @Expose @SerializedName("response") private final List<ChatMessage> messages;

  public ChatMessagesResponse(@NonNull HttpStatus httpStatus, List<ChatMessage> messages) {
    super(httpStatus);
    this.messages = messages;
  }

  /**
   * A missing or null "response" yields an immutable empty list, so callers can iterate without
   * checking.
   */
  public List<ChatMessage> getMessages() {
    if (messages == null) {
      return Collections.emptyList();
    }
    return messages;
  }
}
