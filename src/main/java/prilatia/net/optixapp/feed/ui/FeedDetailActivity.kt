/*
 * Shows one feed post in full, with its comments and a form for adding new ones, and plays a
 * shared-element transition from the home feed's card. The companion packs a post into Intent
 * extras and builds transition options; onCreate makes a FeedDetailViewModel from that Intent,
 * then builds the app bar, form, card and comment list before asking for the first comments. The
 * view model calls back through the FeedDetailLifecycle.View methods (showComments, addComments,
 * commentDeleted, onPostDeleted, showError), and the activity keeps the load-more label, the
 * comment count text and the placeholder in step with those calls. On back, a result Intent
 * carries the post's like, comment and deleted state back to the caller.
 */
package prilatia.net.optixapp.feed.ui

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.design.widget.AppBarLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.util.Linkify
import android.transition.Transition
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import javax.inject.Inject

import me.saket.bettermovementmethod.BetterLinkMovementMethod

import prilatia.net.optixapp.Features
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.HomeActivity
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.feed.FeedRepository
import prilatia.net.optixapp.feed.adapter.FeedCommentAdapter
import prilatia.net.optixapp.feed.model.ArticleFeedItem
import prilatia.net.optixapp.feed.model.CommentItemClickListener
import prilatia.net.optixapp.feed.model.EventFeedItem
import prilatia.net.optixapp.feed.model.FeedComment
import prilatia.net.optixapp.feed.model.ImageFeedItem
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.feed.model.Person
import prilatia.net.optixapp.feed.model.WebsiteFeedItem
import prilatia.net.optixapp.feed.setFeedBackground
import prilatia.net.optixapp.feed.setFeedPhotoImage
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.analytics.Analytics
import prilatia.net.optixapp.utilities.analytics.FeedItemEventTracker
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.getActionBarHeight
import prilatia.net.optixapp.utilities.handleErrors
import prilatia.net.optixapp.utilities.loadAvatar
import prilatia.net.optixapp.utilities.withEndAction
import prilatia.net.optixapp.widgets.CircleImageView
import prilatia.net.optixapp.widgets.LikeView
import prilatia.net.optixapp.widgets.ProfileHeadImageView
import prilatia.net.optixapp.widgets.pulseLoader.PulseLoaderLayout

class FeedDetailActivity : GenericActivity(), FeedDetailLifecycle.View {
    companion object {
        const val REQUEST_CODE = 17

        /**
         * Page size for comments; a reply of exactly this many items is taken as a sign that older
         * comments may remain.
         */
        const val NUMBER_OF_NEW_COMMENTS_TO_LOAD = 10

        const val EXTRA_PARAM_POSITION = "detail:_position"
        const val EXTRA_PARAM_POST_ID = "detail:_postId"
        const val EXTRA_PARAM_TITLE = "detail:_title"
        const val EXTRA_PARAM_CREATED = "detail:_created"
        const val EXTRA_PARAM_ATTACHMENTS = "detail:_attachments"
        const val EXTRA_PARAM_AUTHOR = "detail:_author"
        const val EXTRA_PARAM_LIKED = "detail:_liked"
        const val EXTRA_PARAM_LIKE_COUNT = "detail:_likeCount"
        const val EXTRA_PARAM_COMMENT_COUNT = "detail:_commentCount"
        const val EXTRA_PARAM_PINNED = "detail:_pinned"
        const val EXTRA_PARAM_TYPE = "detail:_type"

        const val VIEW_NAME_HEADER_LOCATION_NAME = "detail:header:locationName"
        const val VIEW_NAME_HEADER_CHECKED_IN = "detail:header:checkIn"
        const val VIEW_NAME_HEADER_APP_BAR = "detail:header:actionbar"
        const val VIEW_NAME_HEADER_CARD_VIEW = "detail:header:cardview"
        const val VIEW_NAME_HEADER_IMAGE_CARD_VIEW = "detail:header:imagecardview"
        const val VIEW_NAME_HEADER_NAV_BAR = "detail:header:navbar"
        const val VIEW_NAME_HEADER_STATUS_BAR = "detail:header:statusbar"
        const val VIEW_NAME_HEADER_ACTION_BAR = "detail:header:actionbar"
        const val VIEW_NAME_HEADER_HAS_NOTIFICATION = "detail:header:hasNotification"

        /**
         * Process-wide record of the post being shown: getIntent sets it and onDestroy resets it
         * to -1, so it holds -1 whenever no detail screen has been created since the last one was
         * destroyed.
         */
        var CURRENT_POST_ID = -1

        /**
         * Copies the post's fields into extras that FeedDetailViewModel and customAppBar read
         * back, and sets CURRENT_POST_ID as a side effect. A position of -1, the default, later
         * makes onCreate skip the enter transition.
         */
        fun getIntent(
            context: Context,
            feed : MessageFeedItem,
            locationName : String = "",
            inVenue : Boolean = false,
            hasNotification: Boolean = false,
            position : Int = -1
        ): Intent {
            CURRENT_POST_ID = feed.postId
            val intent = Intent(context, FeedDetailActivity::class.java)
            intent.putExtra(EXTRA_PARAM_POSITION, position)
            intent.putExtra(EXTRA_PARAM_POST_ID, feed.postId)
            intent.putExtra(EXTRA_PARAM_TITLE, feed.message)
            intent.putExtra(EXTRA_PARAM_CREATED, feed.created)
            intent.putParcelableArrayListExtra(EXTRA_PARAM_ATTACHMENTS, ArrayList(feed.attachments))
            intent.putExtra(EXTRA_PARAM_AUTHOR, feed.author)
            intent.putExtra(EXTRA_PARAM_LIKED, feed.liked)
            intent.putExtra(EXTRA_PARAM_LIKE_COUNT, feed.likeCount)
            intent.putExtra(EXTRA_PARAM_COMMENT_COUNT, feed.commentCount)
            intent.putExtra(EXTRA_PARAM_PINNED, feed.pinned)
            // The header view-name strings are reused here as extra keys; customAppBar reads these
            // three back with the same keys.
            intent.putExtra(VIEW_NAME_HEADER_LOCATION_NAME, locationName)
            intent.putExtra(VIEW_NAME_HEADER_CHECKED_IN, inVenue)
            intent.putExtra(VIEW_NAME_HEADER_HAS_NOTIFICATION, hasNotification)

            // The subtype is stored as a number: 1 for website, 2 for article, 3 for event, 4 for
            // image, and 0 for any other MessageFeedItem. Subtypes are checked in this order, so
            // the first match wins.
            when(feed) {
                is WebsiteFeedItem -> {
                    intent.putExtra(EXTRA_PARAM_TYPE, 1)
                }
                is ArticleFeedItem -> {
                    intent.putExtra(EXTRA_PARAM_TYPE, 2)
                }
                is EventFeedItem -> {
                    intent.putExtra(EXTRA_PARAM_TYPE, 3)
                }
                is ImageFeedItem -> {
                    intent.putExtra(EXTRA_PARAM_TYPE, 4)
                }
                else -> {
                    intent.putExtra(EXTRA_PARAM_TYPE, 0)
                }
            }



            return intent
        }

        /**
         * Builds the options bundle for startActivity. Only a HomeActivity caller gets a scene
         * transition; any other caller, or a user with the reduce-animation setting on, gets an
         * empty Bundle, so the activity opens with no shared elements.
         */
        fun getBundle(activity: Activity, itemView: View, isToolBarVisible : Boolean): Bundle? {
            if (activity is HomeActivity) {
                val decor = activity.getWindow().decorView
                val statusBar = decor.findViewById<View>(android.R.id.statusBarBackground)
                val navBar = decor.findViewById<View>(android.R.id.navigationBarBackground)
                val cardView = itemView.findViewById<CardView>(R.id.cardView)

                val statusBarHeight = activity.getActionBarHeight() + (statusBar?.height ?: 0)

                val location = IntArray(2)
                cardView.getLocationOnScreen(location)
                val currentY = location.getOrNull(1)


                // The card is always a shared element; the status and navigation bar backgrounds
                // join only when the window has them, because findViewById can return null for
                // either.
                val transitionList = ArrayList<android.support.v4.util.Pair<View, String>>()
                transitionList.add(android.support.v4.util.Pair<View, String>(cardView,
                    VIEW_NAME_HEADER_CARD_VIEW))
                navBar?.let { transitionList.add(android.support.v4.util.Pair<View, String>(it,
                    VIEW_NAME_HEADER_NAV_BAR)) }
                statusBar?.let { transitionList.add(android.support.v4.util.Pair<View, String>(it,
                    VIEW_NAME_HEADER_STATUS_BAR)) }

                val transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity,
                    *transitionList.toTypedArray()
                )

                val activityContext = activity as Context
                if (PersistenceUtil.getReduceAnimationSetting(activityContext)) {
                    return Bundle()
                }
                else {
                    return transitionActivityOptions.toBundle()
                }
            }

            return Bundle()

        }
    }

    @Inject
    lateinit var feedRepository : FeedRepository

    /**
     * Built on first use, so Analytics is not touched until the first tracking call in onCreate.
     */
    private val feedTracker by lazy {
        FeedItemEventTracker(Analytics.getInstance(this))
    }

    internal lateinit var appBar : AppBarLayout
    internal lateinit var cardView : CardView
    internal lateinit var closeButton : ImageView
    private lateinit var viewModel: FeedDetailLifecycle.ViewModel
    internal lateinit var formLayout : View
    internal lateinit var customToolBar : Toolbar
    internal lateinit var pinnedImageView : ImageView
    private  lateinit var recyclerView : RecyclerView
    private lateinit var formEditText : EditText
    private lateinit var commentTextView : TextView
    /**
     * Set only by onPostDeleted and returned as "post_deleted" so the caller can drop the post
     * from its list.
     */
    private var postDeleted = false
    private var isMessageFeedItem = false
    private lateinit var nestedScrollView : NestedScrollView
    private lateinit var loadMoreTextView : TextView
    private lateinit var commentLoadingView : View
    /**
     * Set when the newest comments are appended, and cleared by the layout listener once it has
     * scrolled to them.
     */
    private var commentAdded = false
    /**
     * True when the user asked for reduced animation or no list position was passed; it decides
     * both whether the enter transition is postponed and how the header views are shown.
     */
    private var reduceAnimation = false
    /**
     * Read once from the feature flag in onCreate; when false, setupFormLayout and
     * buildCommentListLayout hide the form and the whole comment section.
     */
    private var showComments = true

    internal var started = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the base class sees it during its own setup.
        requireVenueInfo = false
        super.onCreate(savedInstanceState)
        PrilatiaApplication.appComponent(this).inject(this)
        setContentView(R.layout.activity_feed_detail)

        showComments = Features.with(this).hasFeature("feature.comment_to_post")

        // The view model must exist before the layout steps below, since customAppBar reads
        // viewModel.user and buildCardLayout and setupFormLayout read its feed item and comment
        // count.
        viewModel = FeedDetailViewModel(
            PrilatiaApplication.instance(this),
            intent,
            feedRepository)


        viewModel.onViewAttached(this)

        reduceAnimation = PersistenceUtil.getReduceAnimationSetting(this) ||
                (viewModel.position == -1)


        // A postponed enter transition stays paused until startPostponedEnterTransition runs in
        // the pre-draw listener that addTransitionListener adds, so both steps hang on the same
        // flag.
        if (!reduceAnimation) {
            ActivityCompat.postponeEnterTransition(this)
        }

        feedTracker.onFeedDetailOpened(reduceAnimation)

        closeButton = findViewById(R.id.closeButton)
        closeButton.setOnClickListener {
            onBackPressed()
        }

        // Order matters: closeButton must be bound before buildCardLayout, which may change its
        // icon, and all header views must be bound before addTransitionListener touches their
        // alpha.
        customAppBar()
        setupFormLayout()
        buildCardLayout(viewModel.feedItem)


        buildCommentListLayout()


        addTransitionListener()
        // Comes last because the callbacks it triggers cast recyclerView's adapter, which
        // buildCommentListLayout has just set.
        viewModel.loadInitialComments()
    }

    override fun onDestroy() {
        // Clears the shared post id so code reading it no longer sees this post once the screen is
        // gone.
        CURRENT_POST_ID = -1
        viewModel.onViewDetached()
        super.onDestroy()

    }

    /**
     * Fills the post card from the feed item, hiding or showing parts by subtype, and wires the
     * link, like, profile and more-menu actions. Like changes are written into the feed item
     * itself, so createReturnIntent later sends the updated values back.
     */
    private fun buildCardLayout(feedItem : MessageFeedItem){
        val cardLayout = findViewById<CardView>(R.id.cardView)
        cardView = cardLayout
        val imageCardView = cardLayout.findViewById<View>(R.id.imageCardView)
        val contentView = cardLayout.findViewById<ConstraintLayout>(R.id.content)
        val eventTitleTextView = cardLayout.findTextView(R.id.eventTitleTextView)
        val eventDescTextView = cardLayout.findTextView(R.id.eventDescTextView)
        val typeLabelTextView = cardLayout.findTextView(R.id.labelTextView)
        val bgImageView = findViewById<ImageView>(R.id.backdropImageView)
        val backDrop = findViewById<View>(R.id.backDrop)

        val authorTextView = cardLayout.findTextView(R.id.nameTextView)
        val subtitleTextView = cardLayout.findTextView(R.id.subtitleTextView)
        val timeTextView = cardLayout.findTextView(R.id.timeTextView)
        val avatarImageView = cardLayout.findViewById<CircleImageView>(R.id.avatarImageView)
        val messageTextView = cardLayout.findTextView(R.id.messageTextView)
        val likeButton = cardLayout.findViewById<LikeView>(R.id.likeButton)
        val likeNumberTextView = cardLayout.findTextView(R.id.likeNumberTextView)
        val commentButton = cardLayout.findViewById<ImageView>(R.id.commentButton)
        commentTextView = cardLayout.findTextView(R.id.commentNumberTextView)
        pinnedImageView = cardLayout.findViewById(R.id.pinnedImageView)
        val moreButton = cardLayout.findViewById<ImageView>(R.id.buttonMore)



        // The name must match the one given to the card in getBundle for the shared-element
        // transition to pair the two views.
        ViewCompat.setTransitionName(cardLayout, VIEW_NAME_HEADER_CARD_VIEW)



        // Website, article and event posts fill the label, title and description; image posts hide
        // those three texts; a plain message hides the image card and uses the dark close icon,
        // since no image sits behind it.
        when (feedItem) {
            is WebsiteFeedItem -> {
                typeLabelTextView.text = feedItem.getWebsiteTitle(this.getString(R.string.FeedFragment_feed_item_website_title))
                eventTitleTextView.text = feedItem.getTitle()
                eventDescTextView.text = feedItem.getDescription()
                isMessageFeedItem = false
            }

            is ArticleFeedItem -> {
                typeLabelTextView.text = this.getString(R.string.FeedFragment_feed_item_article_title)
                eventTitleTextView.text = feedItem.getTitle()
                eventDescTextView.text = feedItem.getDescription()
                isMessageFeedItem = false
            }

            is EventFeedItem -> {
                typeLabelTextView.text = this.getString(R.string.FeedFragment_feed_item_event_title)
                eventTitleTextView.text = feedItem.getTitle()
                eventDescTextView.text = feedItem.getEventTimeString(this)
                isMessageFeedItem = false
            }

            is ImageFeedItem -> {
                typeLabelTextView.visibility = View.GONE
                eventTitleTextView.visibility = View.GONE
                eventDescTextView.visibility = View.GONE
                isMessageFeedItem = false
            }

            else -> {
                imageCardView.visibility = View.GONE
                closeButton.setImageResource(R.drawable.ic_close_dark)
                isMessageFeedItem = true
            }
        }

        if (feedItem is ImageFeedItem) {
            // The photo gets the screen width less 32dp, and its height keeps the image's aspect
            // ratio. Example: if the screen is 1080 px and 32dp is 96 px, the width is 984; a
            // 1000x750 photo then gets 984 / 1000 * 750 = 738 px.
            val availableWidth = AppUtil.getScreenWidth(this) - AppUtil.dpToPixel(32f)
            val availableHeight = ((availableWidth.toDouble() / feedItem.width.toDouble()) * feedItem.height.toDouble()).toInt()

            val dimensionRatio = (feedItem.height.toDouble() / feedItem.width.toDouble())
            // The ratio is expressed against a width of 4 without rounding. Example: 750/1000 = 0.75,
            // times 4 is 3.0, giving "4:3.0"; 1.6 becomes 6.4, giving "4:6.4".
            val dimensionRatioProportional = 4 * dimensionRatio

            val dimensionRatioConstraint = String.format("%d:%s",
                    4, dimensionRatioProportional.toString())

            // Cloning the current constraints and applying them back changes only the backdrop
            // image's ratio and leaves the rest of the layout as it was.
            val constraintSet = ConstraintSet()
            constraintSet.clone(contentView)
            constraintSet.setDimensionRatio(bgImageView.id, dimensionRatioConstraint)
            constraintSet.applyTo(contentView)

            // The image post hides the backdrop view and draws its own photo at the computed size;
            // other subtypes draw a background from the item's image URL instead.
            backDrop.visibility = View.GONE
            bgImageView.setFeedPhotoImage(this,
                    feedItem.attachedImage,
                    availableWidth,
                    availableHeight)
        } else {
            bgImageView.setFeedBackground(this,
                    feedItem.getImageUrl())
        }

        authorTextView.text = feedItem.author.displayName
        timeTextView.text = feedItem.getTimeReadable(this)
        subtitleTextView.text = feedItem.author.displaySubtitle
        messageTextView.text = feedItem.message


        // Web addresses in the message become tappable; each tap is passed to
        // OptixNavUtils.openChromeTab, and returning true tells the movement method the click was
        // handled.
        val movementMethod = BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, messageTextView)
        movementMethod.setOnLinkClickListener { _, url ->
            OptixNavUtils.openChromeTab(this, url)
            true
        }

        val avatarSize = AppUtil.dpToPixel(40f)
        avatarImageView.loadAvatar(feedItem.getAvatarUrl(), avatarSize, feedItem.author.firstName, feedItem.author.surname)

        // A negative count is shown as "0 like"; any other count, zero included, is shown as "N
        // likes".
        likeNumberTextView.text =   if (feedItem.likeCount < 0) {
            "0 like"
        } else "${feedItem.likeCount} likes"
        //Increase the padding a bit to expand tap zone a bit
        likeNumberTextView.setPadding(0, AppUtil.dpToPixel(6f), AppUtil.dpToPixel(6f), AppUtil.dpToPixel(6f))
        likeNumberTextView.setOnClickListener {
            FeedLikeActivity.start(this, feedItem.postId, feedItem.likeCount)
        }
        avatarImageView.setOnClickListener {
            openUserProfile(feedItem.author)
        }

        authorTextView.setOnClickListener {
            openUserProfile(feedItem.author)
        }

        // The comment button and count on the card are always hidden on this screen; the count
        // text still gets updated by the comment callbacks.
        commentButton.visibility = View.GONE
        commentTextView.visibility = View.GONE

        // false sets the starting state without playing the like animation; the click handler
        // below passes true to animate.
        if (feedItem.liked == 1) {
            likeButton.like(false)
        } else {
            likeButton.unlike(false)
        }

        // The screen updates at once, without waiting for the server: it calls the view model,
        // flips the icon and changes liked and likeCount on the item. Only liked == 0 counts as
        // not liked; any other value unlikes. Example: liked 0 with 4 likes becomes liked 1 with
        // "5 likes".
        likeButton.setOnClickListener {
            if (feedItem.liked == 0) {
                viewModel.likeFeed(feedItem.postId)
                likeButton.like(true)
                feedItem.liked = 1
                feedItem.likeCount++
            } else {
                viewModel.unlikeFeed(feedItem.postId)
                likeButton.unlike(true)
                feedItem.liked = 0
                feedItem.likeCount--
            }

            likeNumberTextView.text =   if (feedItem.likeCount < 0) {
                "0 like"
            } else "${feedItem.likeCount} likes"
        }

        if (feedItem.isPinned()) {
            pinnedImageView.visibility = View.VISIBLE
        } else pinnedImageView.visibility = View.GONE

        // The more menu, whose only action deletes the post, is shown only when the signed-in
        // user's id equals the author's id.
        val isFromYou = viewModel.user?.userId == feedItem.author?.userId
        moreButton.visibility = if (isFromYou) View.VISIBLE else View.GONE
        moreButton.setOnClickListener {
            showMorePopup(it)
        }
    }

    /**
     * Sets up the header that stays during the transition: the app bar's transition name, the
     * venue name and notification icon from the extras, and the profile avatar.
     */
    private fun customAppBar() {
        appBar = findViewById(R.id.appBar)
        customToolBar = findViewById(R.id.fakeToolbar)
        ViewCompat.setTransitionName(appBar, VIEW_NAME_HEADER_APP_BAR)

        val venueNameString = intent.getStringExtra(VIEW_NAME_HEADER_LOCATION_NAME) ?: ""
        val checkInStatus = intent.getBooleanExtra(VIEW_NAME_HEADER_CHECKED_IN, false)
        val hasNotification = intent.getBooleanExtra(VIEW_NAME_HEADER_HAS_NOTIFICATION, false)

        val menuIcon = findViewById<ImageView>(R.id.menu_icon)
        menuIcon.setImageResource(if (hasNotification) R.drawable.ic_menu_dot_dark else R.drawable.ic_menu_dark)

        findViewById<TextView>(R.id.venueNameToolbarTextView).text = venueNameString
        val profileImageView = findViewById<ProfileHeadImageView>(R.id.timeline_header_profile_image)

        // With the default photo, a bitmap of the user's initial is drawn at the header size;
        // otherwise Picasso loads the large photo, resized to the same size and center-cropped.
        if (User.isUsingDefaultPhoto(viewModel.user?.imageLgPath)) {
            val initial = User.getInitial(viewModel.user?.firstname, viewModel.user?.lastname, viewModel.user?.email)

            val avatarSize = resources.getDimensionPixelSize(R.dimen.profile_header_image_size)
            val colorBg = R.color.white_primary
            val colorText = R.color.black_secondary

            val textSize = 15

            val bitmap = InitialAvatarImage.getBitmapFromInitial(this,
                initial,
                avatarSize,
                textSize,
                colorBg,
                colorText)


            profileImageView.setImageBitmap(bitmap)

        } else {
            Picasso.with(this)
                .load(viewModel.user?.imageLgPath)
                .resizeDimen(R.dimen.profile_header_image_size, R.dimen.profile_header_image_size)
                .centerCrop()
                .into(profileImageView)
        }

        profileImageView.setInVenue(checkInStatus)
    }

    /**
     * Builds the comment list and the load-more row above it. The row's label doubles as state:
     * the click handler and the comment callbacks compare it with the load-more, all-loaded and
     * no-comment strings.
     */
    private fun buildCommentListLayout() {
        val loadMoreLayout = findViewById<View>(R.id.loadMoreLayout)

        nestedScrollView = findViewById<NestedScrollView>(R.id.nestedScrollView)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        commentLoadingView = findViewById<View>(R.id.loadingCommentItem)
        loadMoreTextView = loadMoreLayout.findTextView(R.id.titleTextView)

        // Only hides the views; the adapter and listeners below are still set up, so later
        // callbacks can run without null checks.
        if(!showComments) {
            loadMoreLayout.visibility = View.GONE
            loadMoreTextView.visibility = View.GONE
            commentLoadingView.visibility = View.GONE
            recyclerView.visibility = View.GONE
        }

        // Older comments are requested only while the label reads "load more", so taps during "all
        // loaded" or "no comment" do nothing.
        loadMoreLayout.setOnClickListener {
            if (loadMoreTextView.text == getString(R.string.FeedDetail_comment_load_more)) {
                viewModel.loadOldComments()
            }
        }

        loadMoreTextView = loadMoreLayout.findTextView(R.id.titleTextView)
        loadMoreTextView.text =  getString(R.string.FeedDetail_comment_all)

        val sectionTopBorder = loadMoreLayout.findViewById<View>(R.id.sectionTopBorder)
        sectionTopBorder.visibility = View.GONE

        val adapter = FeedCommentAdapter(this)
        // Deleting goes through the view model; the row is removed only when commentDeleted is
        // called back.
        adapter.clickListener = object : CommentItemClickListener {
            override fun onCommentItemDeleted(position: Int) {
                viewModel.deleteComment(position)
            }

        }

        // With reverseLayout, adapter position 0 is drawn at the bottom, and stackFromEnd keeps a
        // short list pinned there.
        val layoutManager = LinearLayoutManager(this)
        layoutManager.stackFromEnd = true
        layoutManager.reverseLayout = true
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // The list does not scroll by itself; the outer NestedScrollView scrolls it, which is why
        // scrolling to a new comment works on nestedScrollView.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)

        // With comments to fetch, the pulse placeholder runs until animateCommentList fades it
        // out; with none, the placeholder is hidden at once and the label says there are no
        // comments.
        if (viewModel.totalCommentCount > 0) {
            animateLoadingPulse(true)
        } else {
            loadMoreTextView.text = getString(R.string.FeedDetail_comment_no_comment)
            commentLoadingView.visibility = View.GONE
        }

        // Scrolls to the bottom only after the list has grown taller and a comment was just added,
        // then clears the flag so later layout passes do not scroll again.
        recyclerView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom > oldBottom && commentAdded) {
                scrollCommentToBottom()
                commentAdded = false
            }

        }



    }

    /**
     * Wires the comment form when comments are enabled. When the post has no comments and no
     * image, the keyboard opens 500 ms later, leaving time for layout.
     */
    private fun setupFormLayout() {
        formLayout = findViewById(R.id.formLayout)
        formEditText = findViewById(R.id.formEditText)

        if (!showComments) {
            formEditText.visibility = View.GONE
            formLayout.visibility = View.GONE
            return
        }

        val sendIcon = findViewById<ImageButton>(R.id.sendButton)

        OptixViewUtils.tintDrawable(sendIcon.drawable,
            ContextCompat.getColor(this, R.color.black_secondary))

        sendIcon.setOnClickListener {
            // Whitespace is trimmed, so a blank or all-space comment is ignored. After sending,
            // the field is cleared and the keyboard is hidden.
            val comment = formEditText.text.trim().toString()
            if (comment.isNotEmpty()) {
                feedTracker.onFeedItemCommentCreated()
                viewModel.createComment(comment)
                formEditText.setText("")
                val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(this.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }

        formEditText.setOnClickListener {
            scrollCommentToBottom(true)
        }

        // The keyboard action sends the comment like the send button does
        formEditText.setOnEditorActionListener { _, _, _ ->
            sendIcon.performClick()
            true
        }

        // Image posts are tested on their attached image and all others on getImageUrl; an empty
        // value in either means the form gets the keyboard.
        if (viewModel.totalCommentCount == 0) {
            if (viewModel.feedItem is ImageFeedItem) {
                val imageFeedItem = viewModel.feedItem as ImageFeedItem
                if (imageFeedItem.attachedImage.isEmpty()) {
                    Handler().postDelayed({ showKeyboard() }, 500)
                }
            }
            else {
                if (viewModel.feedItem.getImageUrl().isEmpty()) {
                    Handler().postDelayed({ showKeyboard() }, 500)
                }
            }
        }
    }


    /**
     * Always waits 300 ms before scrolling, giving the keyboard or new rows time to change the
     * layout; the argument does not affect this.
     */
    private fun scrollCommentToBottom(delay: Boolean) {
        Handler().postDelayed({ scrollCommentToBottom() }, 300)

    }

    /**
     * Scrolls so the bottom of the scroll view's last child, plus bottom padding, lines up with
     * the bottom of the view. Example: child bottom 2000, padding 40 and height 1200 give a target
     * of 840; from a scroll of 300 it scrolls by 540. It does nothing before the view has been
     * measured, when the height is still 0.
     */
    private fun scrollCommentToBottom() {
        val height = nestedScrollView.height
        if (height > 0) {
            val contentChild = nestedScrollView.getChildAt(nestedScrollView.childCount - 1)
            val bottomChildPixel = contentChild.bottom + nestedScrollView.paddingBottom
            val scrollY = bottomChildPixel - height
            val actualScrollY = scrollY - nestedScrollView.scrollY
            nestedScrollView.smoothScrollBy(0, actualScrollY)
        }
    }

    /**
     * Decides how the header hands over to the detail screen: with reduced animation the final
     * state is set at once; otherwise the postponed transition is started before the first draw,
     * and the header views cross-fade when it ends.
     */
    private fun addTransitionListener() {
        if (reduceAnimation) {
            appBar.alpha = 0f
            customToolBar.alpha = 0f
            customToolBar.visibility = View.GONE

            closeButton.alpha = 1f
            formLayout.alpha = 1f
        }
        else {
            val sharedElementEnterTransition = window.sharedElementEnterTransition
            // Names the system bars for the shared transition before the first draw, then starts it.
            val decorView = getWindow().decorView
            decorView.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // Removed at once so this runs only on the first pre-draw pass and the
                        // transition is started only once.
                        decorView.viewTreeObserver.removeOnPreDrawListener(this)

                        val statusBar = decorView.findViewById<View>(android.R.id.statusBarBackground)
                        val navBar = decorView.findViewById<View>(android.R.id.navigationBarBackground)
                        // These names match the ones getBundle gave the caller's bars, so the
                        // system bars take part in the shared transition.
                        statusBar?.let { ViewCompat.setTransitionName(it, VIEW_NAME_HEADER_STATUS_BAR) }
                        navBar?.let { ViewCompat.setTransitionName(it, VIEW_NAME_HEADER_NAV_BAR) }

                        startPostponedEnterTransition()
                        return true
                    }
                }
            )

            // After the shared element transition ends.
            sharedElementEnterTransition?.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {}

                override fun onTransitionEnd(transition: Transition) {
                    // Over 250 ms the app bar and the fake toolbar fade out while the close button
                    // and the form fade in; the toolbar is then set to GONE so it no longer takes
                    // touches.
                    animateView(appBar, "alpha", 0f, 250)
                    animateView(customToolBar, "alpha", 0f, 250) {
                        customToolBar.visibility = View.GONE
                    }
                    animateView(closeButton, "alpha", 1f, 250)
                    animateView(formLayout, "alpha", 1f, 250)
                }

                override fun onTransitionCancel(transition: Transition) {}

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionResume(transition: Transition) {}
            })
        }
    }

    /**
     * Animates one float property by name to the given value and runs func when the animation
     * ends; the default func does nothing.
     */
    fun animateView(
        view: View,
        propertyName: String,
        value: Float,
        durationInMilli: Long,
        func: () -> Unit = {}
    ) {
        val anim = ObjectAnimator.ofFloat(view, propertyName, value)
        anim.duration = durationInMilli
        anim.withEndAction { func() }
        anim.start()
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it; the list is then scrolled to the
     * bottom after the usual 300 ms delay.
     */
    private fun showKeyboard() {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(formEditText, InputMethodManager.SHOW_IMPLICIT)
        scrollCommentToBottom(true)
    }

    override fun showRefreshing(refreshing: Boolean, animation: Boolean) {
        if (refreshing) showLoadingScreen(animation) else hideLoadingScreen(animation)
    }

    /**
     * Passes the error to the shared handler with an OK button whose action does nothing, so
     * closing the dialog leaves the screen as it is.
     */
    override fun showError(e: Throwable) {
        val action = Runnable { }
        handleErrors(e, ApiErrorDialogButton("OK", action))
    }

    /**
     * Starts or stops the two pulse loaders in the comment placeholder together.
     */
    private fun animateLoadingPulse(animate : Boolean) {
        val loaderView = commentLoadingView.findViewById<PulseLoaderLayout>(R.id.titleLoaderView)
        val bodyLoaderView = commentLoadingView.findViewById<PulseLoaderLayout>(R.id.textLine1LoaderView)

        if (animate){
            loaderView.startRefreshing()
            bodyLoaderView.startRefreshing()
        } else {
            loaderView.stopRefreshing()
            bodyLoaderView.stopRefreshing()
        }
    }

    /**
     * The placeholder is faded out only when there are comments, since buildCommentListLayout
     * already hid it when there were none; the list is faded in every time.
     */
    private fun animateCommentList() {
        if (viewModel.totalCommentCount > 0) {
            commentLoadingView.animate().alpha(0f).setDuration(250)
                .setInterpolator(LinearInterpolator())
                .withEndAction {
                    commentLoadingView.visibility = View.GONE
                    animateLoadingPulse(false)
                }
                .start()
        }
        recyclerView.animate().alpha(1f).setDuration(250)
            .setInterpolator(LinearInterpolator())
            .start()
    }

    /**
     * Replaces the whole comment list. The load-more label is shown only when a full page of 10
     * came back and the total is larger. Example: total 25 with 10 returned shows load more; total
     * 7 with 7 returned shows all loaded; an empty list shows no comments.
     */
    override fun showComments(comments : List<FeedComment>) {
        val adapter = recyclerView.adapter as FeedCommentAdapter
        adapter.comments = comments
        adapter.notifyDataSetChanged()

        commentTextView.text = "${viewModel.totalCommentCount}"

        if (comments.size == NUMBER_OF_NEW_COMMENTS_TO_LOAD && viewModel.totalCommentCount > NUMBER_OF_NEW_COMMENTS_TO_LOAD) {
            loadMoreTextView.text = getString(R.string.FeedDetail_comment_load_more)
            animateCommentList()
        } else {
            if (comments.isEmpty()) {
                loadMoreTextView.text = getString(R.string.FeedDetail_comment_no_comment)
            } else {
                loadMoreTextView.text = getString(R.string.FeedDetail_comment_all)
            }

            animateCommentList()
        }
    }

    /**
     * Latest comments are appended and counted into the total, and the count text never shows
     * below 0. Older comments are inserted at the far end, and only a full page of 10 keeps load
     * more on; for example, 8 returned changes the label to all loaded.
     */
    override fun addComments(comments: List<FeedComment>, loadLatest: Boolean) {
        val adapter = recyclerView.adapter as FeedCommentAdapter
        if (loadLatest) {
            adapter.addLatestItems(comments)
            // Tells the layout listener to scroll to the new comment once the list has grown.
            commentAdded = true
            viewModel.totalCommentCount += comments.size
            commentTextView.text = if (viewModel.totalCommentCount < 0) {
                "0"
            } else "${viewModel.totalCommentCount}"

            if (comments.isNotEmpty()) {
                // The first new comment changes "no comments" into "all loaded"; any other label
                // stays as it is.
                if (loadMoreTextView.text == getString(R.string.FeedDetail_comment_no_comment)) {
                    loadMoreTextView.text = getString(R.string.FeedDetail_comment_all)
                }
            }


        } else {
            adapter.addOldItems(comments)
            if (comments.size == NUMBER_OF_NEW_COMMENTS_TO_LOAD) {
                loadMoreTextView.text = getString(R.string.FeedDetail_comment_load_more)
            } else {
                loadMoreTextView.text = getString(R.string.FeedDetail_comment_all)

            }
        }

    }

    /**
     * Runs after the view model confirms a deletion: the row is removed, the total goes down by
     * one, and the count text never shows below 0.
     */
    override fun commentDeleted(position: Int) {
        feedTracker.onFeedItemCommentDeleted()
        val adapter = recyclerView.adapter as FeedCommentAdapter
        adapter.removeItem(position)

        viewModel.totalCommentCount -= 1
        commentTextView.text = if (viewModel.totalCommentCount < 0) {
            "0"
        } else "${viewModel.totalCommentCount}"

        // Only the "all loaded" label changes to "no comments" when the last comment goes, so a
        // pending load-more label is left alone.
        if (loadMoreTextView.text == getString(R.string.FeedDetail_comment_all)) {
            if (viewModel.totalCommentCount == 0) {
                loadMoreTextView.text = getString(R.string.FeedDetail_comment_no_comment)
            }
        }
    }

    /**
     * Marks the post as deleted before leaving, so the result Intent built in onBackPressed
     * reports it.
     */
    override fun onPostDeleted() {
        postDeleted = true
        onBackPressed()
    }

    private fun showMorePopup(view : View) {
        val popupMenu = PopupMenu(this, view)
        popupMenu.inflate(R.menu.popup_menu_feed_item)
        // Every item in the menu deletes the post, whichever one is picked.
        popupMenu.setOnMenuItemClickListener {
            viewModel.deletePost(viewModel.feedItem)
            true
        }

        popupMenu.show()
    }

    /**
     * Builds a User from the post author so the profile screen can open: missing names become
     * empty strings and a missing member id becomes 0.
     */
    private fun openUserProfile(person: Person) {
        feedTracker.onFeedItemUserClicked()

        val user = User(person.userId)
        user.firstname = person.firstName ?: ""
        user.lastname = person.surname ?: ""
        user.memberId = person.memberId?.toInt() ?: 0
        OptixNavUtils.Connect.showMemberProfile(this, user)
    }

    /**
     * Sets the result before super.onBackPressed finishes the activity; when the activity sits
     * inside a parent activity, the result goes to the parent.
     */
    override fun onBackPressed() {

        val returnIntent = createReturnIntent()
        if (parent == null) {
            setResult(Activity.RESULT_OK, returnIntent)
        } else {
            parent.setResult(Activity.RESULT_OK, returnIntent)
        }

        super.onBackPressed()
    }

    /**
     * Returns the list position with the item's latest liked, likeCount and commentCount and the
     * deleted flag; liked and likeCount include any changes made by the like button on this
     * screen.
     */
    private fun createReturnIntent() : Intent {
        val returnIntent = Intent()
        returnIntent.putExtra("feed_position", viewModel.position)
        returnIntent.putExtra("liked", viewModel.feedItem.liked)
        returnIntent.putExtra("likeCount", viewModel.feedItem.likeCount)
        returnIntent.putExtra("commentCount", viewModel.feedItem.commentCount)
        returnIntent.putExtra("post_deleted", postDeleted)
        return returnIntent
    }
}
