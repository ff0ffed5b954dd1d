/*
 * Connects a chat conversation list screen to the repository and keeps it current while a view is
 * attached. Attaching stores the view, starts a new subscription container, loads the list once
 * and listens on the shared event bus. Each chat message event reloads the list. Detaching clears
 * the container and drops the view, so results that arrive later are not shown.
 */
package prilatia.net.optixapp.connect.chat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import javax.inject.Inject

import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.utilities.Events
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.RxUtils

class ChatConversationsViewModel @Inject constructor(private val connectRepository: ConnectRepository) : ChatConversationsLifecycle.ViewModel {

    private var view: ChatConversationsLifecycle.View? = null
    private var subscription = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws if the attached view does not implement the chat conversations view
        // contract.
        view = callback as ChatConversationsLifecycle.View
        // A new container is made on each attach, so everything subscribed during this attach is
        // released together in onViewDetached.
        subscription = CompositeDisposable()

        loadConversations()

        subscribeOnDataChanges()
    }

    override fun onViewDetached() {
        RxUtils.clear(subscription)
        view = null
    }

    override fun loadConversations() {
        // Each call adds one more subscription to the container, so repeated reloads remain tied
        // to the current attach.
        subscription.add(connectRepository.listChatConversations().subscribeWith(ListObserver()))
    }

    private fun subscribeOnDataChanges() {
        subscription.add(
            RxBus.instance().observe().observeOn(AndroidSchedulers.mainThread()).subscribe{ data ->
                if(data is Events.ChatMessage)
                    loadConversations()
            }
        )
    }

    private inner class ListObserver : DisposableObserver<List<ChatConversation>>() {
        override fun onError(e: Throwable) {

        }

        override fun onComplete() {

        }

        override fun onNext(chatConversations: List<ChatConversation>) {
            // The view may already be null if a result arrives after detach, so the update is
            // skipped in that case.
            view?.showConversations(chatConversations)
        }
    }
}
