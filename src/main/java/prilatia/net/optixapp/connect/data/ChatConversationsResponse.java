/*
 * Holds the HTTP status plus the conversations list built by ChatConversationDeserializer.
 */
package prilatia.net.optixapp.connect.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.connect.chat.ChatConversation;

public class ChatConversationsResponse extends APIResponse {
  @Expose private final Wrapper response;

  public ChatConversationsResponse(@NonNull HttpStatus httpStatus, Wrapper response) {
    super(httpStatus);
    this.response = response;
  }

  /**
   * An absent wrapper yields an immutable empty list, so callers can iterate without a null check.
   */
  public List<ChatConversation> getConversations() {
    if (response == null) {
      return Collections.emptyList();
    }
    return response.conversations;
  }

  /**
   * Filled only through its constructor, as the deserializer does; the list itself is not
   * null-checked.
   */
  public static final class Wrapper {
    private final List<ChatConversation> conversations;

    public Wrapper(List<ChatConversation> conversations) {
      this.conversations = conversations;
    }
  }
}
