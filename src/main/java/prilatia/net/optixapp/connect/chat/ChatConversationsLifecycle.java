/*
 * Pairs the conversation list screen with its view model: the view model loads the conversations
 * and the view shows each loaded list.
 */
package prilatia.net.optixapp.connect.chat;

import java.util.List;

import prilatia.net.optixapp.utilities.Lifecycle;

public interface ChatConversationsLifecycle {

    interface View extends Lifecycle.View {
        void showConversations(List<ChatConversation> data);
    }

    interface ViewModel extends Lifecycle.ViewModel {
        void loadConversations();
    }

}
