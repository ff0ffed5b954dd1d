/*
 * Shows a one-to-one chat screen: a toolbar with the other person's name and avatar, a
 * bottom-anchored message list and a send form. In onCreate, the intent extras or the saved
 * instance state feed ChatActivityViewModel.restoreState. The view model is attached in onResume
 * and detached in onPause, so it pushes the name and messages into the ChatLifecycle.View methods
 * only while the screen is in the foreground. A tap on the send button goes through the view
 * model, which calls back addNewMessage or showSendMessageFailed. After a list update the view
 * stays on the newest message only if the user was already at the bottom.
 */
package prilatia.net.optixapp.connect.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.connect.di.ConnectInjector;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.InitialAvatarImage;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.widgets.CircleImageView;

public class ChatActivity extends GenericActivity implements ChatLifecycle.View {

    /**
     * These bundle keys are shared with ChatActivityViewModel, which reads them in restoreState
     * and writes them back in storeStare, so intent extras and saved state use the same layout.
     */
    public static final String EXTRA_MEMBER_USER_ID = "extra:member_user_id";
    public static final String EXTRA_MEMBER_NAME = "extra:member_name";
    public static final String EXTRA_MEMBER_IMAGE = "extra:member_image";

    /**
     * @param context launching source
     * @param conversation a conversation from which we want to start chatting (person with who we are chatting)
     * @return created intent, simply call startActivity(...) to launch
     */
    public static Intent getStartingIntent(Context context, ChatConversation conversation) {
        // Passes the conversation's chat person ID, not its fromUserId, as the user to chat with.
        return getStartingIntent(context, conversation.getChatPersonUserId(), conversation.getName(), conversation.getImage());
    }

    /**
     * @param context launching source
     * @param userId ID of user we want to chat with
     * @param name name of user we want to chat with
     * @param image optional (can be null) image of user we want to chat with
     * @return created intent, simply call startActivity(...) to launch
     */
    public static Intent getStartingIntent(Context context, int userId, String name, String image) {
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle bundle = new Bundle();
        // If this key is absent, restoreState reads Integer.MIN_VALUE, which the view model treats
        // as no conversation set.
        bundle.putInt(EXTRA_MEMBER_USER_ID, userId);
        bundle.putString(EXTRA_MEMBER_NAME, name);
        bundle.putString(EXTRA_MEMBER_IMAGE, image);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Filled by ConnectInjector.inject in onCreate; it must be set before restoreState is called
     * on it.
     */
    @Inject ChatActivityViewModel viewModel;
    private RecyclerView recyclerView;
    private CircleImageView imageView;
    private TextView nameTextView;
    private EditText formEditText;
    private ChatAdapter chatAdapter;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so the flag is already false while the base class's
        // onCreate runs.
        requireVenueInfo = false;
        super.onCreate(savedInstanceState);
        ConnectInjector.inject(this);
        setContentView(R.layout.activity_chat);

        setupToolbar();
        imageView = (CircleImageView) findViewById(R.id.avatarImageView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        // restore view state from what was passed in bundle upon activity start or what was saved in bundle upon it's orientation change
        if (savedInstanceState == null) viewModel.restoreState(getIntent().getExtras());
        else viewModel.restoreState(savedInstanceState);
        // The authenticated user lets the adapter tell the user's own messages (right bubble) from
        // the other person's (left bubble).
        chatAdapter = new ChatAdapter(this, APIAuthService.getAuthenticatedUser(this));
        setupRecyclerView(chatAdapter);
        setupFormLayout();
    }

    @Override protected void onResume() {
        super.onResume();
        // Attaching triggers showPersonName, the first message load and the periodic refresh, so
        // the views looked up in onCreate must already exist.
        viewModel.onViewAttached(this);
    }

    @Override protected void onPause() {
        super.onPause();
        // Detaching disposes pending requests and the refresh timer, and the view model drops its
        // view reference.
        viewModel.onViewDetached();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so the person ID, name and image are in the bundle when it is saved;
        // a recreated activity reads them back in onCreate.
        viewModel.storeStare(outState);
        super.onSaveInstanceState(outState);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        // toolbar is a field inherited from GenericActivity.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title is hidden because the person's name is shown in nameTextView instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    private void setupRecyclerView(RecyclerView.Adapter adapter) {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setStackFromEnd(true); // sets RecyclerView to scroll from bottom to top
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void setupFormLayout() {
        formEditText = (EditText) findViewById(R.id.formEditText);
        formEditText.requestFocus();
        ImageButton btn = (ImageButton) findViewById(R.id.sendButton);
        OptixViewUtils.tintDrawable(btn.getDrawable(), ContextCompat.getColor(this, R.color.black_secondary));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                String message = formEditText.getText().toString();
                // The view model ignores blank or whitespace-only text, yet the field is cleared
                // and the event tracked on every tap.
                viewModel.sendMessage(message);
                formEditText.setText("");
                analytics().trackEvent("send_message");
            }
        });
    }

    @Override public void showPersonName(String name, String image) {
        nameTextView.setText(name);

        // delegate to general avatar image
        if (AppUtil.isNull(image) || image.contains("sd_avatar_blue.png")) {

            // Initials are the first characters of the first two whitespace-separated words: "Ada
            // Lovelace" gives "AL" and "Cher" gives "C"; a leading space makes the first split
            // element empty, so " Ada" gives only "A", taken from the second element.
            String initials = "";

            if (name.length() > 0) {
                String[] arr = name.split("\\s+");
                if (arr.length > 0) {
                    if (arr[0].length() > 0) {
                        initials += arr[0].charAt(0);
                    }
                    if (arr.length > 1) {
                        if (arr[1].length() > 0) {
                            initials += arr[1].charAt(0);
                        }
                    }
                }
            }

            // The bitmap of initials is used when there is no image or the image is the default
            // blue avatar.
            imageView.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(this, initials, AppUtil.dpToPixel(40), 14, R.color.white, R.color.black_secondary_solid));
        } else {
            // The default blue avatar drawable serves as the placeholder while the image loads.
            AppUtil.loadImage(this, imageView, image, R.drawable.sd_avatar_blue, null);
        }
    }

    @Override public void addNewMessage(ChatMessage message) {
        // Captured before the insert so scrollToLastMessage can compare against the row that was
        // last before the change.
        int lastItemPosition = getLastItemPosition();
        chatAdapter.addMessage(message);
        scrollToLastMessage(lastItemPosition);
    }

    @Override public void showSendMessageFailed() {
        Toast.makeText(this, R.string.ChatActivity_send_failed, Toast.LENGTH_LONG).show();
    }

    @Override public void showMessages(List<ChatMessage> data) {
        int lastItemPosition = getLastItemPosition();
        chatAdapter.setMessages(data);
        scrollToLastMessage(lastItemPosition);
    }

    /**
     * Reads the count from the RecyclerView's adapter, which is chatAdapter; the result is -1 when
     * the list is empty.
     */
    private int getLastItemPosition() {
        return recyclerView.getAdapter().getItemCount() - 1;
    }

    private void scrollToLastMessage(int lastItemPosition) {
        // check that we are in bottom of chat
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // RecyclerView.NO_POSITION (-1) comes back when no item is fully visible, which equals the
        // -1 of an empty list, so the first batch of messages also scrolls to the end.
        int scorllPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        // Scrolls only when the user was already viewing the old last row: with 20 rows the old
        // last index is 19, so if row 19 was fully visible the list jumps to the new last row, but
        // if the user had scrolled up to row 10 the position is kept.
        if (scorllPosition == lastItemPosition) {
            layoutManager.scrollToPositionWithOffset(chatAdapter.getItemCount() - 1, 0);
        }
    }

}
