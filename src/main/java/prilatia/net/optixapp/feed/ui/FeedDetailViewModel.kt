/*
 * Builds the state of a feed post's detail screen from Intent extras, then loads, pages, creates
 * and deletes the post's comments through FeedRepository and pushes the results to an attached
 * view. commentList keeps comments newest first: newer batches are inserted at index 0 and older
 * batches are appended, so its first and last creation times act as cursors for the next fetch.
 * Every subscription goes into one CompositeDisposable that is cleared on detach. Attaching also
 * subscribes to the bus, and each FeedCommentEvent triggers a refresh of the newest comments.
 * Every view call is skipped while no view is attached.
 */
package prilatia.net.optixapp.feed.ui

import android.content.Intent

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.feed.FeedRepository
import prilatia.net.optixapp.feed.model.ArticleFeedItem
import prilatia.net.optixapp.feed.model.FeedAttachment
import prilatia.net.optixapp.feed.model.EventFeedItem
import prilatia.net.optixapp.feed.model.FeedComment
import prilatia.net.optixapp.feed.model.ImageFeedItem
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.feed.model.Person
import prilatia.net.optixapp.feed.model.WebsiteFeedItem
import prilatia.net.optixapp.utilities.Events
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.notBeforeMillis
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import timber.log.Timber

class FeedDetailViewModel(
        val app: PrilatiaApplication,
        val intent: Intent?,
        val feedRepository: FeedRepository
) : FeedDetailLifecycle.ViewModel {

    /**
     * Index read from the extras, or -1 when the key is absent.
     */
    override val position: Int

    override val feedItem: MessageFeedItem

    /**
     * Resolved once at construction from APIAuthService, so it stays the same for the life of this
     * view model.
     */
    override val user: User?
    private var view: FeedDetailLifecycle.View? = null
    /**
     * Holds every request and the bus subscription. It is cleared rather than disposed, so it
     * stays usable when a view attaches again.
     */
    private val disposable = CompositeDisposable()
    /**
     * Ordered newest first, and replaced wholesale by loadInitialComments.
     */
    private var commentList = mutableListOf<FeedComment>()

    private var postDeleted = false

    /**
     * Has no field of its own: it reads and writes feedItem.commentCount, so setting it changes
     * the feed item itself.
     */
    override var totalCommentCount: Int
        get() = feedItem.commentCount
        set(count) {
            feedItem.commentCount = count
        }

    override val currentCommentCount: Int
        get() = commentList.size

    init {
        // Construction fails at once without an Intent, because every property below comes from
        // its extras.
        if (intent == null) throw KotlinNullPointerException("Intent is not present")
        val bundle = intent.extras
        // Each missing primitive extra falls back to its default, for example 0 for the post id
        // and counts, and "" for the title.
        position = bundle.getInt("detail:_position", -1)
        val type = bundle.getInt("detail:_type", 0)
        val postId = bundle.getInt("detail:_postId", 0)
        val title = bundle.getString("detail:_title", "")
        val created = bundle.getLong("detail:_created", 0)
        val attachments = bundle.getParcelableArrayList<FeedAttachment>("detail:_attachments")
        val author = bundle.getParcelable<Person>("detail:_author")
        val liked = bundle.getInt("detail:_liked", 0)
        val likeCount = bundle.getInt("detail:_likeCount", 0)
        val commentCount = bundle.getInt("detail:_commentCount", 0)
        val pinned = bundle.getInt("detail:_pinned", 0)

        var feedItem = MessageFeedItem(postId,
                title, created, attachments, author,
                liked, likeCount, commentCount, pinned)
        // Type codes: 1 website, 2 article, 3 event, 4 image; anything else stays a plain message
        when (type) {
            1 -> feedItem = WebsiteFeedItem(postId,
                    title, created, attachments, author,
                    liked, likeCount, commentCount, pinned)
            2 -> feedItem = ArticleFeedItem(postId,
                    title, created, attachments, author,
                    liked, likeCount, commentCount, pinned)
            3 -> feedItem = EventFeedItem(postId,
                    title, created, attachments, author,
                    liked, likeCount, commentCount, pinned)
            4 -> feedItem = ImageFeedItem(postId,
                    title, created, attachments, author,
                    liked, likeCount, commentCount, pinned)
        }
        this.feedItem = feedItem
        user = APIAuthService.getAuthenticatedUser(app)
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException if the callback is some other Lifecycle.View.
        this.view = callback as FeedDetailLifecycle.View
        // Runs on every attach. Because detach clears the bus subscription, repeated attach and
        // detach cycles never stack duplicate listeners.
        subscribeOnDataChanges()
    }

    override fun onViewDetached() {
        // Disposes pending requests, so no result arrives after the view is gone.
        disposable.clear()
        this.view = null
    }

    override fun loadInitialComments() {
        // Fetches up to 10 comments older than now; the false flag selects the older direction,
        // matching loadOldComments.
        disposable.add(feedRepository.listComments(feedItem.postId, TimeSource().currentTimeSeconds(), 10, false)
                .toFlowable()
                .notBeforeMillis(1000)
                .observeOnMain()
                .subscribe({
                    // Raises the total, but never lowers it, when more comments arrive than the
                    // post claims. For example, a stored count of 3 with 10 fetched becomes 10.
                    if (totalCommentCount < it.size)
                        totalCommentCount = it.size
                    commentList = it.toMutableList()
                    view?.showComments(it)
                }) { view?.showError(it) }
        )
    }

    override fun loadOldComments() {
        view?.showRefreshing(true, false)
        // The last element is the oldest comment, so its creation time becomes the cursor for the
        // next older page. With an empty list the cursor falls back to the current time, which
        // gives the same query as the initial load.
        val earliestCreationTime = commentList.lastOrNull()?.created?.toInt()
                ?: TimeSource().currentTimeSeconds()
        disposable.add(feedRepository.listComments(feedItem.postId, earliestCreationTime, 10, false)
                .observeOnMain()
                .subscribe({
                    view?.showRefreshing(false, false)
                    commentList.addAll(it)
                    // Older comments go to the end, matching their append to commentList.
                    view?.addComments(it, loadLatest = false)
                }) {
                    view?.showRefreshing(false, false)
                    view?.showError(it)
                }
        )
    }

    /**
     * A getter, so each access builds a new Single from commentList as it is at that moment.
     */
    private val latestComments: Single<List<FeedComment>>
        get() {
            // The first element is the newest comment. With an empty list the cursor is 0, and the
            // true flag asks for comments after it.
            val latestCreationTime = commentList.firstOrNull()?.created?.toInt() ?: 0
            return feedRepository.listComments(feedItem.postId, latestCreationTime, 10, true)
        }

    private fun showLatestComments() {
        view?.showRefreshing(true, false)
        disposable.add(latestComments
                .observeOnMain()
                .subscribe({
                    view?.showRefreshing(false, false)
                    // Inserted at the front so the list stays newest first.
                    commentList.addAll(0, it)
                    view?.addComments(it, loadLatest = true)
                }) {
                    view?.showRefreshing(false, false)
                    view?.showError(it)
                }
        )
    }

    override fun createComment(message: String) {
        view?.showRefreshing(true, false)
        disposable.add(feedRepository.createComment(feedItem.postId, message)
                .flatMap { latestComments }
                .observeOnMain()
                .subscribe({
                    view?.showRefreshing(false, false)
                    commentList.addAll(0, it)
                    view?.addComments(it, loadLatest = true)
                }) {
                    view?.showRefreshing(false, false)
                    view?.showError(it)
                }
        )
    }

    override fun deleteComment(commentPosition: Int) {
        view?.showRefreshing(true, false)
        // getOrNull gives null for an index out of range, and then no delete request is sent.
        val commentToDelete = commentList.getOrNull(commentPosition)
        commentToDelete?.let { comment ->
            disposable.add(feedRepository.deleteComment(comment.commentId)
                    .observeOnMain()
                    .subscribe({
                        view?.showRefreshing(false, false)
                        // Looks up the comment's current position, since newer comments may have
                        // been inserted at the front while the delete was in flight.
                        val currentPosition = commentList.indexOf(comment)
                        // A comment no longer in the list, for example after a reload replaced
                        // commentList, is neither removed nor reported to the view.
                        if (currentPosition >= 0) {
                            commentList.removeAt(currentPosition)
                            view?.commentDeleted(currentPosition)
                        }
                    }) {
                        view?.showRefreshing(false, false)
                        view?.showError(it)
                    }
            )
        }
    }

    override fun likeFeed(postId: Int) {
        // Sends the request without updating the view or feedItem; a failure is only logged.
        disposable.add(feedRepository.likeFeed(postId)
                .withDefaultThreading()
                .logErrors()
                .subscribe({ response ->
                    Timber.d("feed liked")
                }) { throwable -> Timber.e(throwable, "Feed not liked") })
    }

    override fun unlikeFeed(postId: Int) {
        // Sends the request without updating the view or feedItem; a failure is only logged.
        disposable.add(feedRepository.unlikeFeed(postId)
                .withDefaultThreading()
                .logErrors()
                .subscribe({ response ->
                    Timber.d("feed unliked")
                }) { throwable -> Timber.e(throwable, "Feed not unliked") })
    }

    override fun deletePost(item: MessageFeedItem) {
        view?.showRefreshing(true, false)
        // Deletes the item passed in, which need not be this screen's feedItem. On success the
        // view decides what to do next.
        disposable.add(feedRepository.deletePost(item)
                .observeOnMain()
                .subscribe({
                    view?.showRefreshing(false, false)
                    view?.onPostDeleted()
                }) {
                    view?.showRefreshing(false, false)
                    view?.showError(it)
                }
        )
    }

    private fun subscribeOnDataChanges() {
        disposable.add(RxBus.instance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { `object` ->
                    when (`object`) {
                        is Events.FeedCommentEvent -> showLatestComments()
                    }
                }
        )
    }
}
