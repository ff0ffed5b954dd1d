/*
 * Marker event classes that carry no data; only the type tells a receiver what happened. Three of
 * them have static factories that return a fresh instance each call, and the other four have none
 * and are built with new.
 */
package prilatia.net.optixapp.utilities;

/**
 * Event types used throughout the app.
 */
public final class Events {

    private Events() {

    }

    public static ChatMessage chatMessage() {
        return new ChatMessage();
    }

    public static PlanNotification planNotification() {
        return new PlanNotification();
    }

    public static InvoiceNotification invoiceNotification() {
        return new InvoiceNotification();
    }

    public static class ChatMessage {
    }

    public static class PlanNotification {
    }

    public static class InvoiceNotification {
    }

    public static class UnverifiedPaymentNotification {
    }

    public static class ImageUploadedEvent {
    }

    public static class FeedCommentEvent {
    }

    public static class UnreadFeedEvent {
    }
}
