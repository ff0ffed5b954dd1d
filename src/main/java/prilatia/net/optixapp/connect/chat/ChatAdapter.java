/*
 * Turns a conversation's messages into RecyclerView rows: date section headers, right-side bubbles
 * for the signed-in user and left-side bubbles for the other person. Messages are wrapped as
 * ChatItem entries in one flat list, with a section row before the first message and wherever the
 * calendar day changes from the previous message. setMessages rebuilds the list from a full batch,
 * while addMessage appends one message unless its ID repeats the last message's. Where rows were
 * only appended, RecyclerView is told with a range insert.
 */
package prilatia.net.optixapp.connect.chat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.AppUtil;

final class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    private final User me;
    /**
     * Holds section rows (String payload) and message rows (ChatMessage payload) in display order;
     * adapter positions index straight into this list.
     */
    private final List<ChatItem> items;

    ChatAdapter(Context context, User me) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.me = me;
        this.items = new ArrayList<>();
    }

    /**
     * @param chatMessages first - earliest - message in list
     */
    void setMessages(List<ChatMessage> chatMessages) {
        // Captured before the list is cleared, to choose which change notification to send.
        int originalItemCount = getItemCount();
        // remember if old data has message
        ChatMessage lastMessage = findLastChatMessageInItems();
        // now start updating data in items
        items.clear();
        for (ChatMessage message : chatMessages) {
            addChatItem(lastMessage, message);
            lastMessage = message;
        }
        // animate changes if there has been some data before
        if (originalItemCount > 0 && getItemCount() > originalItemCount) notifyItemRangeInserted(originalItemCount, getItemCount() - originalItemCount);
        else notifyDataSetChanged();
    }

    void addMessage(ChatMessage message) {
        // first - check that this is not duplicate message from backend
        ChatMessage lastMessage = findLastChatMessageInItems();
        // Only the newest shown message is compared, which covers the local copy followed by the
        // network copy from sendMessage.
        if (lastMessage != null && lastMessage.getMessageId() == message.getMessageId()) return;
        int originalItemCount = items.size();
        addChatItem(lastMessage, message);
        // One or two rows are inserted, depending on whether a day section was added before the
        // message.
        notifyItemRangeInserted(originalItemCount, items.size() - originalItemCount);
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutResourceId;

        switch (viewType) {
            case ChatItem.VIEW_TYPE_ME:
                layoutResourceId = R.layout.include_chat_bubble_right;
                break;
            case ChatItem.VIEW_TYPE_PERSON:
                layoutResourceId = R.layout.include_chat_bubble_left;
                break;
            case ChatItem.VIEW_TYPE_SECTION:
                layoutResourceId = R.layout.include_chat_section_item;
                break;
            default:
                // This adapter only creates items of the three ChatItem types.
                throw new IllegalStateException("Unknown view type - " + viewType);
        }

        View view = inflater.inflate(layoutResourceId, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        ChatItem chatItem = items.get(position);
        if (ChatItem.VIEW_TYPE_SECTION == chatItem.type) {
            // Section rows carry the formatted date string built in addChatItem.
            holder.messageTextView.setText((String) items.get(position).payload);
        } else {
            ChatMessage chatMessage = (ChatMessage) chatItem.payload;
            holder.messageTextView.setText(chatMessage.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void addChatItem(@Nullable ChatMessage lastMessage, ChatMessage currentMessage) {
        // add new section item with date only if day changes
        // or if it is the first message
        int lastMessageDayIdentifier = lastMessage == null ? -1 : getDayIdentifier(lastMessage.getCreatedAt());
        int currentMessageDayIdentifier = getDayIdentifier(currentMessage.getCreatedAt());
        // items.isEmpty forces a header at the top of a rebuilt list even when the previous
        // message passed in falls on the same day.
        if (lastMessageDayIdentifier != currentMessageDayIdentifier || items.isEmpty()) {
            // The header text is the message's date formatted by AppUtil.dateStringEEEMMMd.
            items.add(new ChatItem(AppUtil.dateStringEEEMMMd(context, currentMessage.getCreatedAt()), ChatItem.VIEW_TYPE_SECTION));
        }

        items.add(new ChatItem(currentMessage, me));
    }

    @Nullable
    private ChatMessage findLastChatMessageInItems() {
        if (items.isEmpty()) return null;
        // Walks backward past section rows, which hold String payloads, to the newest ChatMessage.
        for (int index = items.size() - 1; index >= 0; index--) {
            Object payload = items.get(index).payload;
            if (payload instanceof ChatMessage) return (ChatMessage) payload;
        }
        return null;
    }

    /**
     * For example, day 45 and day 46 of one year give identifiers one apart, while day 365 of one
     * year and day 1 of the next differ by 636.
     */
    private int getDayIdentifier(int dateInSeconds) {
        Calendar calendar = AppUtil.getCalendarInstance(context, dateInSeconds, 0);
        // YEAR is scaled past the largest DAY_OF_YEAR, so different days never share an identifier.
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    static final class ChatItem {
        // this type of chat item is for showing date
        static final int VIEW_TYPE_SECTION = 3;
        // this type if for me
        static final int VIEW_TYPE_ME = 1;
        // this type if for someone else in this conversation
        static final int VIEW_TYPE_PERSON = 2;

        // this can be either string - date
        // or chat message object
        final Object payload;
        final int type;

        ChatItem(Object payload, int type) {
            this.payload = payload;
            this.type = type;
        }

        ChatItem(ChatMessage chatMessage, User me) {
            this.payload = chatMessage;
            // Compared with the signed-in user's ID, so the user's own messages get VIEW_TYPE_ME.
            this.type = me.userId == chatMessage.getFromUserId() ? VIEW_TYPE_ME : VIEW_TYPE_PERSON;
        }
    }

    static final class ChatViewHolder extends RecyclerView.ViewHolder {
        /**
         * Every layout picked in onCreateViewHolder needs a TextView with the ID textView, since
         * section and bubble rows share this holder.
         */
        TextView messageTextView;

        ChatViewHolder(View itemView) {
            super(itemView);
            this.messageTextView = (TextView) itemView.findViewById(R.id.textView);
        }
    }

}
