/*
 * Lists the members who liked one feed post. The post id and the like count come with the
 * starting intent; the count is the title until the list arrives. A tap on a member opens that
 * member's profile.
 */
package prilatia.net.optixapp.feed.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.connect.directory.MembersViewHolder
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.feed.FeedRepository
import prilatia.net.optixapp.feed.model.LikedUser
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.observeOnMain

/**
 * Loads the members who liked one post through FeedRepository.getLikes and shows them with
 * MembersViewHolder rows. Callers go through start, which packs the extras that onCreate reads
 * back.
 */
class FeedLikeActivity : GenericActivity() {

    companion object {
        /**
         * These keys are written only by start and read only in onCreate.
         */
        private const val EXTRA_POST_ID = "extra:post_id"
        private const val EXTRA_LIKE_COUNT = "extra:like_count"

        fun start(context: Context, postId: Int, likeCount: Int) {
            val intent = Intent(context, FeedLikeActivity::class.java)
                    .putExtra(EXTRA_POST_ID, postId)
                    .putExtra(EXTRA_LIKE_COUNT, likeCount)
            context.startActivity(intent)
        }
    }

    @Inject
    lateinit var feedRepository: FeedRepository

    private val recyclerView: RecyclerView by bind(R.id.recyclerView)
    private val adapter = LikesAdapter()
    /**
     * Holds the getLikes subscription; it is cleared in onDestroy so a late result never touches a
     * destroyed activity.
     */
    private val disposable = CompositeDisposable()
    /**
     * Stays -1 if the intent has no id, and that value is still passed to getLikes.
     */
    private var postId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrilatiaApplication.appComponent(this).inject(this)

        postId = intent.getIntExtra(EXTRA_POST_ID, -1)
        // Defaults to 0; it only sets the first title, which is replaced once the list loads.
        val likeCount = intent.getIntExtra(EXTRA_LIKE_COUNT, 0)

        setContentView(R.layout.activity_feed_likes)
        setupDefaultToolbar(likesTitle(likeCount))

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        loadLikes()
    }

    override fun onDestroy() {
        disposable.clear()
        super.onDestroy()
    }

    private fun loadLikes() {
        showLoadingScreen(true)
        // observeOnMain makes both callbacks run on the main thread, where they touch views.
        disposable.add(feedRepository.getLikes(postId)
                .observeOnMain()
                .logErrors()
                .subscribe({ users ->
                    hideLoadingScreen(true)
                    // The title is recomputed from the loaded size, so it matches the rows shown
                    // even if the caller's count was out of date.
                    toolbar.title = likesTitle(users.size)
                    adapter.users = users
                }, {
                    hideLoadingScreen(true)
                    // On failure the list stays empty and the title keeps the count passed in.
                    Toast.makeText(this, R.string.FeedLike_load_failed, Toast.LENGTH_LONG).show()
                }))
    }

    /**
     * The count both picks the plural form and fills it in; for example, 1 gives the singular form
     * and 3 gives the plural form with 3.
     */
    private fun likesTitle(count: Int): String = resources.getQuantityString(R.plurals.FeedLike_title, count, count)

    private fun openProfile(likedUser: LikedUser) {
        // The User is built only from fields a LikedUser carries, which is all the profile screen
        // receives.
        val user = User(likedUser.userId, likedUser.name, likedUser.surname, "", likedUser.largeImage)
        user.memberId = likedUser.memberId
        user.imageLgPath = likedUser.largeImage
        user.company = likedUser.company
        user.title = likedUser.title
        OptixNavUtils.Connect.showMemberProfile(this, user)
    }

    private inner class LikesAdapter : RecyclerView.Adapter<MembersViewHolder>() {

        /**
         * Each new list redraws every row through notifyDataSetChanged, with no diffing.
         */
        var users: List<LikedUser> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembersViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_w_avatar_title_subtitle, parent, false)
            return MembersViewHolder(view)
        }

        override fun getItemCount(): Int = users.size

        override fun onBindViewHolder(holder: MembersViewHolder, position: Int) {
            val user = users[position]
            // Name and surname are joined with a single space.
            holder.titleTextView.text = String.format("%s %s", user.name, user.surname)
            holder.subtitleTextView.text = user.displaySubtitle
            AppUtil.loadImage(this@FeedLikeActivity, holder.avatarImageView, user.largeImage, R.drawable.sd_avatar_blue, null)
            // Set again on every bind, so a recycled row opens the user it now shows.
            holder.contentLayout.setOnClickListener { openProfile(user) }
        }
    }
}
