/*
 * Drives the chat screen: it holds the other person's user ID, name and image, loads the
 * conversation's messages from ConnectRepository, reloads them every ten seconds while a view is
 * attached, and sends new messages. restoreState must run before onViewAttached, which throws
 * otherwise. Each attach creates a fresh CompositeDisposable that collects every subscription, and
 * onViewDetached disposes it, which also stops the refresh timer. After loads and sends it asks
 * the repository to refresh the conversations and the unread count without using the results.
 */
package prilatia.net.optixapp.connect.chat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.rx.ObserverAdapter;

class ChatActivityViewModel implements ChatLifecycle.ViewModel {

    private static final int REFRESH_INTERVAL_IN_SECONDS = 10;

    private final ConnectRepository connectRepository;
    private ChatLifecycle.View view;
    private CompositeDisposable disposable;
    /**
     * Integer.MIN_VALUE marks that no user ID has been restored; both the attach check and
     * assertConversationSet rely on this sentinel.
     */
    private int personUserId = Integer.MIN_VALUE;
    private String personName;
    private String personImage;

    @Inject
    public ChatActivityViewModel(ConnectRepository connectRepository) {
        this.connectRepository = connectRepository;
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View view) {
        this.view = (ChatLifecycle.View) view;
        // A disposed CompositeDisposable cannot hold new subscriptions, so a new one is made on
        // each attach after a detach.
        disposable = new CompositeDisposable();

        // The name must be non-empty as well as the ID set; the image may be null.
        if (personUserId == Integer.MIN_VALUE || TextUtils.isEmpty(personName)) {
            throw new IllegalStateException("Cannot find userId and name from Bundle. Have you called restoreState() before attaching this view?");
        }

        this.view.showPersonName(personName, personImage);
        loadMessages();
        startRefreshing();
    }

    @Override
    public void onViewDetached() {
        // remember that this lifecycle is also called when device orientation changes
        stopRefreshing();
        // Cleared so that callbacks arriving after detach find no view; the callbacks in
        // sendMessage check for null.
        view = null;
    }

    void restoreState(Bundle bundle) {
        if (bundle == null)
            throw new IllegalArgumentException("You must start this activity with it's starter methods so it has ChatConversation object to start with.");
        // A missing key yields Integer.MIN_VALUE, which later trips the attach check.
        personUserId = bundle.getInt(ChatActivity.EXTRA_MEMBER_USER_ID, Integer.MIN_VALUE);
        personName = bundle.getString(ChatActivity.EXTRA_MEMBER_NAME);
        personImage = bundle.getString(ChatActivity.EXTRA_MEMBER_IMAGE);
    }

    /**
     * Writes the same keys restoreState reads, so a recreated activity restores from its saved
     * bundle instead of the intent.
     */
    void storeStare(@NonNull Bundle bundle) {
        bundle.putInt(ChatActivity.EXTRA_MEMBER_USER_ID, personUserId);
        bundle.putString(ChatActivity.EXTRA_MEMBER_NAME, personName);
        bundle.putString(ChatActivity.EXTRA_MEMBER_IMAGE, personImage);
    }

    @Override
    public void sendMessage(String message) {
        // Null, empty or whitespace-only input ends here without a request; other text is sent
        // untrimmed.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(message.trim())) return;
        assertConversationSet();

        // The repository stores the message locally and emits it, the view shows it at once, then
        // flatMap sends it over the network and the result is shown again; ChatAdapter.addMessage
        // skips a message whose ID equals the last one shown, so the network copy adds no row when
        // the IDs match.
        disposable.add(
                connectRepository
                        .sendChatMessageLocally(personUserId, message)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Consumer<ChatMessage>() {
                            @Override
                            public void accept(@NonNull ChatMessage chatMessage) throws Exception {
                                // add message locally first so user does not have wait for network request finish
                                if (view != null) view.addNewMessage(chatMessage);
                            }
                        })
                        .flatMap(connectRepository.sendChatMessageNetwork())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<ChatMessage>() {
                            @Override
                            public void onNext(ChatMessage chatMessage) {
                                // add message returned from network
                                if (view != null) view.addNewMessage(chatMessage);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Only a toast is shown; the locally added message stays in the
                                // list until a reload replaces it.
                                if (view != null) view.showSendMessageFailed();
                            }

                            @Override
                            public void onComplete() {
                                // refresh chat conversations so we can update timestamps etc.
                                refreshChatConversations();
                            }
                        })
        );
    }

    @Override
    public void loadMessages() {
        assertConversationSet();

        // Each emitted list replaces the adapter's whole contents through showMessages.
        disposable.add(
                connectRepository
                        .listChatMessages(personUserId)
                        .subscribeWith(new DisposableObserver<List<ChatMessage>>() {
                            @Override
                            public void onNext(List<ChatMessage> data) {
                                view.showMessages(data);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                                // refresh chat conversations so we can reset  unread messages count
                                refreshUnreadMessageCount();
                                refreshChatConversations();
                            }
                        })
        );
    }

    private void refreshUnreadMessageCount() {
        // ObserverAdapter ignores the results; the subscription is still disposed on detach.
        disposable.add(
                connectRepository
                        .refreshUnreadMessageCount()
                        .subscribeWith(new ObserverAdapter<>())
        );
    }

    private void refreshChatConversations() {
        disposable.add(
                connectRepository
                        .chatConversationsRestObservable()
                        .subscribeWith(new ObserverAdapter<>())
        );
    }

    /**
     * just(...).delay(10 s).repeat() resubscribes after each emission, so loadMessages runs every
     * REFRESH_INTERVAL_IN_SECONDS, the first time ten seconds after attach, because onViewAttached
     * does the initial load itself.
     */
    private void startRefreshing() {
        disposable.add(
                Observable
                        .just(new Object())
                        .delay(REFRESH_INTERVAL_IN_SECONDS, TimeUnit.SECONDS)
                        .repeat()
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(@NonNull Object ignore) throws Exception {
                                loadMessages();
                            }

                        })
        );
    }

    private void stopRefreshing() {
        // Disposes only when something was added; otherwise the empty composite is simply replaced
        // on the next attach.
        if (disposable.size() > 0 && !disposable.isDisposed()) disposable.dispose();
    }

    private void assertConversationSet() {
        // Runs before every load and send so that no request goes out with the sentinel ID.
        if (personUserId == Integer.MIN_VALUE) {
            throw new IllegalStateException("UserID of opposite person not found. Cannot send message. Have you started chat with opposite person user ID?");
        }
    }

}
