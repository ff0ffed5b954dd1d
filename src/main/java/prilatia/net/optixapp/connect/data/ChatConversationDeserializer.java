/*
 * Turns a conversations JSON object, keyed by the other person's user id, into a
 * ChatConversationsResponse.Wrapper. Each value is deserialized into a ChatConversation through
 * the Gson context. It is then given its user id from the key and an image URL resolved from a
 * field that may be either a picture object or a plain string.
 */
package prilatia.net.optixapp.connect.data;

import android.support.annotation.Nullable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import prilatia.net.optixapp.connect.chat.ChatConversation;

public class ChatConversationDeserializer
    implements JsonDeserializer<ChatConversationsResponse.Wrapper> {
  @Override
  public ChatConversationsResponse.Wrapper deserialize(
      JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    final JsonObject conversationsObject = json.getAsJsonObject();

    final Set<Map.Entry<String, JsonElement>> entries = conversationsObject.entrySet();
    // Presized to the number of keys; list order follows the JSON object's entry order.
    final List<ChatConversation> conversations = new ArrayList<>(entries.size());

    for (Map.Entry<String, JsonElement> entry : entries) {
      final JsonObject conversationObject = entry.getValue().getAsJsonObject();

      final ChatConversation conversation =
          context.deserialize(conversationObject, ChatConversation.class);
      // The key must be a decimal integer. Key "42" yields chatPersonUserId 42, while a
      // non-numeric key throws NumberFormatException and aborts the whole response.
      conversation.setChatPersonUserId(Integer.valueOf(entry.getKey()));

      // Set after the generic deserialize, so this resolved string overrides whatever the default
      // mapping assigned to the image.
      conversation.setImage(getImage(conversationObject, context));

      conversations.add(conversation);
    }

    return new ChatConversationsResponse.Wrapper(conversations);
  }

  /**
   * Returns null when image is absent, JSON null or an array; only objects and primitives produce
   * a value.
   */
  @Nullable
  private static String getImage(
      JsonObject conversationObject, JsonDeserializationContext context) {
    final JsonElement imageElement = conversationObject.get("image");
    if (imageElement == null || imageElement.isJsonNull()) {
      return null;
    }
    if (imageElement.isJsonObject()) {
      // Image given as a picture object: use its extra large variant
      final UserPicture userPicture = context.deserialize(imageElement, UserPicture.class);
      return userPicture.getXlarge();
    } else if (imageElement.isJsonPrimitive()) {
      // Image given directly as a string
      return imageElement.getAsString();
    }

    return null;
  }
}
