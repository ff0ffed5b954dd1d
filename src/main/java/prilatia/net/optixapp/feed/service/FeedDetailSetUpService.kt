package prilatia.net.optixapp.feed.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.feed.FeedRepository
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.feed.ui.FeedDetailActivity
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Events
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.venue.VenueRepository

class FeedDetailSetUpService : Service() {

    @Inject
    lateinit var feedRepository: FeedRepository
    @Inject
    lateinit var userRepository: UserRepository
    @Inject
    lateinit var venueRepository: VenueRepository

    private val disposable = CompositeDisposable()

    override fun onCreate() {
        super.onCreate()
        PrilatiaApplication.appComponent(this).inject(this)
    }

    override fun onDestroy() {
        disposable.dispose()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        throw IllegalArgumentException("Not possible to bind.")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val postId = intent?.getIntExtra(POST_ID, -1) ?: -1
        val switchingVenueId = intent?.getIntExtra("network_switching_venue_id", -1) ?: -1

        if (switchingVenueId > -1) {
            switchingVenue(postId, switchingVenueId)
        } else {
            performSetUp(postId)
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun switchingVenue(postId: Int, switchingVenueId: Int) {
        venueRepository.setVenueId(switchingVenueId)

        disposable.add(venueRepository.getFullVenueInfo(true)
                .subscribe({
                    performSetUp(postId)
                }, {
                    stopSelf()
                }))
    }

    private fun performSetUp(postId: Int) {
        if (postId == -1) {
            stopSelf()
        } else {
            disposable.add(feedRepository.getFeed(postId)
                    .subscribe({
                        if (it is MessageFeedItem) {
                            val feedPost = it as MessageFeedItem

                            if (feedPost.postId != FeedDetailActivity.CURRENT_POST_ID) {
                                val intent = FeedDetailActivity.getIntent(this, feedPost).apply {
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                startActivity(intent)
                            } else {
                                RxBus.instance().send(Events.FeedCommentEvent())
                            }
                        }
                        stopSelf()
                    }, {
                        stopSelf()
                    }))
        }
    }

    companion object {

        private const val POST_ID = "post_id"

        @JvmStatic
        fun getIntent(context: Context, postId: Int): Intent {
            return Intent(context, FeedDetailSetUpService::class.java).apply {
                putExtra(POST_ID, postId)
            }
        }
    }
}
