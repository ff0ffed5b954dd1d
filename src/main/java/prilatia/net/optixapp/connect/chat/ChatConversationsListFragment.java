package prilatia.net.optixapp.connect.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity;
import prilatia.net.optixapp.connect.di.ConnectInjector;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.widgets.CircleImageView;
import prilatia.net.optixapp.widgets.DividerItemDecoration;

/**
 * Lists chat conversations with a name filter; the host activity receives clicks if it implements
 * ConversationClickListener.
 */
public class ChatConversationsListFragment extends Fragment implements ChatConversationsLifecycle.View {

    @Inject
    ChatConversationsViewModel viewModel;

    private View emptyView;
    private RecyclerView recyclerView;
    private ChatConversationsListAdapter adapter;
    private ConversationClickListener clickListener;

    public static ChatConversationsListFragment instance() {
        return new ChatConversationsListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener is allowed; clicks are then ignored
            // instead of crashing.
            clickListener = (ConversationClickListener) activity;
        } catch (ClassCastException e) {
            clickListener = null;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_conversations, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.emptyLayout);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection happens here rather than in onAttach, so viewModel is null until the activity
        // is created and must not be touched earlier.
        ConnectInjector.inject(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.list_divider)));
        // Only an ActiveBookingActivity host gets the bottom sheet tied to this list's scrolling;
        // other hosts skip it.
        if(getActivity() instanceof ActiveBookingActivity){
            ((ActiveBookingActivity)getActivity()).getBottomSheetDelegate().setSheetOffsetForScrollableElement(recyclerView);
        }
        adapter = new ChatConversationsListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view model is attached only while resumed and detached in onPause, so updates arrive
        // only between these two calls.
        viewModel.onViewAttached(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    public void showConversations(List<ChatConversation> conversations) {
        // An empty list only shows the empty view; the adapter keeps its previous rows, so stale
        // items can remain under it.
        if(conversations.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
            adapter.setConversations(conversations);
        }
    }

    /**
     * The query is remembered by the adapter and reapplied each time new conversations arrive.
     */
    public void filterResultsWithString(String query){
        adapter.setQueryString(query);
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The position is read from the view at click time, so it indexes the filtered
                // list rather than the full one.
                final int position = recyclerView.getChildAdapterPosition(v);
                if (position == RecyclerView.NO_POSITION) return;
                ChatConversation item = adapter.getItemByPosition(position);
                clickListener.onChatConversationClicked(item);
            }
        }
    };

    /**
     * Keeps the full list and a filtered copy; every position the RecyclerView uses refers to the
     * filtered copy.
     */
    private final class ChatConversationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final LayoutInflater inflater;
        private final Context context;
        private final List<ChatConversation> conversations;
        private final List<ChatConversation> displayConversations;
        private String query = "";

        ChatConversationsListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.conversations = new ArrayList<>();
            displayConversations = new ArrayList<>();
        }

        void setQueryString(String string){
            query = string;
            displayConversations.clear();
            // Both checks must hold, so only null or "" show everything; a null query is handled
            // here because isEmpty is true for it and the right side is never evaluated.
            if(TextUtils.isEmpty(string) && "".equals(string.trim())){
                displayConversations.addAll(conversations);
            }else{
                for(ChatConversation conversation : conversations){
                    // Case-insensitive substring match on the trimmed query, e.g. "  Ann" matches
                    // "Joanna". A whitespace-only query trims to "" and matches every name.
                    if(conversation.getName().toLowerCase().contains(string.toLowerCase().trim())){
                        displayConversations.add(conversation);
                    }
                }
            }
            notifyDataSetChanged();
        }

        void setConversations(List<ChatConversation> conversations) {
            this.conversations.clear();
            this.conversations.addAll(conversations);
            // Reapplies the current filter so the displayed list is rebuilt from the new data.
            setQueryString(query);
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The shared row layout has no date field, so one is added to its content layout and
            // given R.id.dateTextView, which lets the view holder find it by id.
            View view = inflater.inflate(R.layout.list_item_w_avatar_title_subtitle, parent, false);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.contentLayout);
            // One listener is shared by every row; it works out the row from the clicked view.
            view.setOnClickListener(itemClickListener);

            //adding date view to existing layout
            TextView dateTextView = new TextView(context);
            dateTextView.setId(R.id.dateTextView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            dateTextView.setLayoutParams(params);
            dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            dateTextView.setTextColor(ContextCompat.getColor(context, R.color.black_secondary));
            layout.addView(dateTextView);
            return new ChatConversationsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChatConversation conversation = getItemByPosition(position);
            ChatConversationsViewHolder viewHolder = (ChatConversationsViewHolder) holder;

            viewHolder.titleTextView.setText(conversation.getName());
            viewHolder.subtitleTextView.setText(conversation.getLastMessage());
            viewHolder.dateTextView.setText(getCreatedAtFormatted(conversation.getCreated()));

            int typefaceStyle;
            int colorSubtitle;
            int colorDate;

            // Any unread message makes the title, subtitle and date bold and highlights the date
            // colour; otherwise all three are normal weight in the secondary colour.
            if (conversation.getUnreadMessagesCount() > 0) {
                typefaceStyle = Typeface.BOLD;
                colorSubtitle = ContextCompat.getColor(context, R.color.black_primary);
                colorDate = ContextCompat.getColor(context, R.color.colorPrimary);
            } else {
                typefaceStyle = Typeface.NORMAL;
                colorSubtitle = ContextCompat.getColor(context, R.color.black_secondary);
                colorDate = ContextCompat.getColor(context, R.color.black_secondary);
            }

            viewHolder.titleTextView.setTypeface(null, typefaceStyle);
            viewHolder.subtitleTextView.setTypeface(null, typefaceStyle);
            viewHolder.dateTextView.setTypeface(null, typefaceStyle);

            viewHolder.subtitleTextView.setTextColor(colorSubtitle);
            viewHolder.dateTextView.setTextColor(colorDate);

            // Without an image URL only the background is set; a recycled row may still show the
            // image bound earlier.
            if(!TextUtils.isEmpty(conversation.getImage())) {
                AppUtil.loadImage(context, viewHolder.avatarImageView, conversation.getImage(), R.drawable.sd_avatar_blue, null, null);
            }else{
                viewHolder.avatarImageView.setBackgroundResource(R.drawable.sd_avatar_blue);
            }
        }

        @Override
        public int getItemCount() {
            return displayConversations.size();
        }

        public ChatConversation getItemByPosition(int position) {
            return displayConversations.get(position);
        }

        /**
         * Today shows the time of day, the day before shows "yesterday" and anything older shows a
         * weekday-month-day date, all in the device time zone.
         */
        private String getCreatedAtFormatted(int date) {
            TimeZone timeZone = TimeZone.getDefault();
            if (AppUtil.isToday(getContext(), date, timeZone)) {
                return AppUtil.timeString(context, AppUtil.getDayMinutes(getContext(), date, timeZone));
            } else if (AppUtil.daysSinceToday(getContext(), date) == 1) {
                return getString(R.string.timeYesterday);
            } else {
                return AppUtil.dateStringEEEMMMd(getContext(), date, timeZone);
            }
        }
    }

    /**
     * The date view is looked up by the id given in onCreateViewHolder, so it is only found in
     * rows built by this adapter.
     */
    private static final class ChatConversationsViewHolder extends RecyclerView.ViewHolder {

        final CircleImageView avatarImageView;
        final TextView titleTextView;
        final TextView subtitleTextView;
        final TextView dateTextView;

        ChatConversationsViewHolder(View itemView) {
            super(itemView);
            avatarImageView = (CircleImageView) itemView.findViewById(R.id.avatarImageView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            subtitleTextView = (TextView) itemView.findViewById(R.id.subtitleTextView);
            dateTextView = (TextView) itemView.findViewById(R.id.dateTextView);
        }
    }

    /**
     * The host activity implements this to receive the conversation that was tapped.
     */
    public interface ConversationClickListener {

        void onChatConversationClicked(ChatConversation conversation);
    }
}
