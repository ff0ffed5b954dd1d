package prilatia.net.optixapp.connect.chat;

import java.util.List;

import prilatia.net.optixapp.utilities.Lifecycle;

public interface ChatLifecycle {

    /**
     * Implemented by the chat screen; the view model pushes the message list, single new messages,
     * a failed send and the other person's name and status through it.
     */
    interface View extends Lifecycle.View {
        void showMessages(List<ChatMessage> messages);

        void addNewMessage(ChatMessage message);

        void showSendMessageFailed();

        void showPersonName(String name, String status);
    }

    interface ViewModel extends Lifecycle.ViewModel {
        void loadMessages();

        void sendMessage(String message);
    }
}
