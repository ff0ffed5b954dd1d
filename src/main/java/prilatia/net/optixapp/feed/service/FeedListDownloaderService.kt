package prilatia.net.optixapp.feed.service

import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.feed.FeedRepository
import prilatia.net.optixapp.utilities.Events
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.venue.VenueRepository

class FeedListDownloaderService: JobIntentService() {

    @Inject
    lateinit var feedRepository: FeedRepository
    @Inject
    lateinit var venueRepository: VenueRepository

    val disposable = CompositeDisposable()
    override fun onHandleWork(intent: Intent) {
        PrilatiaApplication.appComponent(this).inject(this)

        try {
            disposable.add(venueRepository.selectedLocationId
                    .flatMap { locationId ->
                        feedRepository.getFeeds(locationId)
                    }
                    .subscribe({
                        var lastFeedDate = 0L
                        it.forEach { feedItem ->
                            if (feedItem.created > lastFeedDate)
                                lastFeedDate = feedItem.created
                        }

                        val lastSeenFeed = PersistenceUtil.getLastSeenFeedDateAndVenue(applicationContext, venueRepository.getVenueId())
                        if (lastSeenFeed >= lastFeedDate)
                            PersistenceUtil.setHaveSeenLatestFeed(applicationContext, true)
                        else
                            PersistenceUtil.setHaveSeenLatestFeed(applicationContext, false)

                        RxBus.instance().send(Events.UnreadFeedEvent())
                    }, {
                        // download errors are ignored
                    }))
        } catch (e: Throwable) {
            // failures are ignored
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        internal var JOB_ID = 1030
            private set

        @JvmStatic
        fun sync(context: Context) {
            enqueueWork(context, FeedListDownloaderService::class.java, JOB_ID, Intent(context, FeedListDownloaderService::class.java))
        }
    }
}
