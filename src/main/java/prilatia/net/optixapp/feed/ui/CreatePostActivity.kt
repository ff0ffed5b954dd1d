/*
 * Screen for writing a new feed post: a message, an optional photo and, when the venue has more
 * than one location, the locations the post goes to. The draft lives in CreatePostPresenter; the
 * post action in the toolbar calls submit. When the post is created the screen closes, and the
 * feed refreshes when it is shown again.
 */
package prilatia.net.optixapp.feed.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import java.io.File

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.PhotoPickerActivityDelegate
import prilatia.net.optixapp.feed.FeedRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.PhotoUtil
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.venue.VenueRepository

/**
 * Acts as the view half of CreatePostLifecycle. Input goes one way into the presenter's message,
 * photo and selectedLocationIds properties, and results come back through the View callbacks
 * below. The presenter holds this view only between onResume and onPause.
 */
class CreatePostActivity : GenericActivity(), CreatePostLifecycle.View {

    companion object {
        /**
         * Lets onActivityResult tell the location picker's result apart from photo results. Every
         * other request code is forwarded to photoDelegate, so this value must not clash with
         * codes the delegate uses.
         */
        private const val REQUEST_CODE_LOCATIONS = 4101
        /**
         * Passed as both the width and the height bound to the sampled decode in attachPhoto.
         */
        private const val PHOTO_SIZE_IN_PX = 1280
    }

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var venueRepository: VenueRepository

    @Inject
    lateinit var feedRepository: FeedRepository

    private lateinit var presenter: CreatePostLifecycle.Presenter
    /**
     * Set up in onCreate, then saved, restored and released in step with the activity's own state
     * callbacks.
     */
    private val photoDelegate = PhotoPickerActivityDelegate()

    private val avatarImageView: ImageView by bind(R.id.avatarImageView)
    private val messageEditText: EditText by bind(R.id.messageEditText)
    private val photoImageView: ImageView by bind(R.id.photoImageView)
    private val removePhotoView: View by bind(R.id.removePhotoButton)
    private val addPhotoView: View by bind(R.id.addPhotoButton)
    private val locationsView: View by bind(R.id.locationsLayout)
    private val locationsTextView: TextView by bind(R.id.locationsTextView)

    /**
     * Whether every location was chosen, passed back to the location picker so it opens with
     * "community" ticked.
     */
    private var allLocationsSelected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must come before the presenter is built, because it takes the repositories.
        PrilatiaApplication.appComponent(this).inject(this)
        presenter = CreatePostPresenter(userRepository, venueRepository, feedRepository)

        setContentView(R.layout.activity_create_post)
        setupDefaultToolbar(R.string.CreatePost_title)

        // Only afterTextChanged acts: it hands the whole current text to the presenter on every
        // edit, so presenter.message tracks the field, and a null Editable becomes null.
        messageEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                presenter.message = s?.toString()
            }
        })

        // A picked file goes to attachPhoto. A failure only shows a toast and leaves any photo
        // already attached in place.
        photoDelegate.resultCallback = object : PhotoPickerActivityDelegate.ResultCallback {
            override fun onSuccess(file: File) {
                attachPhoto(Uri.fromFile(file))
            }

            override fun onError(t: Throwable) {
                Toast.makeText(this@CreatePostActivity, R.string.CreatePost_photo_failed, Toast.LENGTH_LONG).show()
            }
        }
        // savedInstanceState is null on first launch and carries the delegate's saved state after
        // recreation.
        photoDelegate.restoreState(savedInstanceState)
        addPhotoView.setOnClickListener { photoDelegate.openGallery(this) }
        removePhotoView.setOnClickListener { detachPhoto() }
        // Runs on every creation, so the freshly built presenter and the preview both start
        // without a photo.
        detachPhoto()

        // Stays hidden until showVenueLocations gets a non-null list.
        locationsView.visibility = View.GONE
        locationsView.setOnClickListener {
            // The current ids and the all flag are handed over so the picker opens with the
            // existing choice ticked.
            LocationSelectionActivity.start(this, REQUEST_CODE_LOCATIONS, presenter.selectedLocationIds, allLocationsSelected)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
        presenter.onViewDetached()
    }

    /**
     * Stores the delegate's state so restoreState in onCreate can pick it up after the activity is
     * recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        photoDelegate.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        photoDelegate.release()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The post action gets the fixed id R.id.action_post, which onOptionsItemSelected matches.
        // SHOW_AS_ACTION_ALWAYS keeps it in the toolbar rather than in the overflow menu.
        menu.add(Menu.NONE, R.id.action_post, Menu.NONE, R.string.CreatePost_post)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_post) {
            // Returning true consumes the tap. The outcome reaches this screen only through the
            // View callbacks below.
            presenter.submit()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, meaning any result other than RESULT_OK, leaves the earlier
        // selection as it was. The return keeps this request code away from photoDelegate.
        if (requestCode == REQUEST_CODE_LOCATIONS) {
            if (resultCode == RESULT_OK) {
                // The presenter reloads the locations when the view attaches again in onResume,
                // so the new choice is shown from there.
                presenter.selectedLocationIds = LocationSelectionActivity.getSelectedLocationIds(data)
            }
            return
        }
        // Every other request code goes to the delegate, which reports through resultCallback.
        photoDelegate.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * The picture is shown and kept as a base64 JPEG, which is what the post sends as its image.
     */
    private fun attachPhoto(uri: Uri) {
        // Gives null if the uri cannot be decoded; the size is sampled to stay within
        // PHOTO_SIZE_IN_PX on each side.
        val bitmap = PhotoUtil.decodeSampledBitmapFromUri(this, uri, PHOTO_SIZE_IN_PX, PHOTO_SIZE_IN_PX)
        val data = bitmap?.let { PhotoUtil.bitmapToBase64(it) }
        // Either failure shows the same toast and leaves the photo already attached untouched.
        if (bitmap == null || data == null) {
            Toast.makeText(this, R.string.CreatePost_photo_failed, Toast.LENGTH_LONG).show()
            return
        }
        // The presenter only gets the base64 string; the bitmap is used just for the preview.
        presenter.photo = data
        photoImageView.setImageBitmap(bitmap)
        photoImageView.visibility = View.VISIBLE
        removePhotoView.visibility = View.VISIBLE
    }

    /**
     * Reverses attachPhoto; it runs from onCreate and from the remove button.
     */
    private fun detachPhoto() {
        presenter.photo = null
        photoImageView.setImageDrawable(null)
        photoImageView.visibility = View.GONE
        removePhotoView.visibility = View.GONE
    }

    override fun onPostCreated() {
        Toast.makeText(this, R.string.CreatePost_posted, Toast.LENGTH_SHORT).show()
        // RESULT_OK lets the calling screen know that a post was created.
        setResult(RESULT_OK)
        finish()
    }

    /**
     * The throwable is not shown; every failure gets the same message.
     */
    override fun showError(t: Throwable) {
        Toast.makeText(this, R.string.CreatePost_post_failed, Toast.LENGTH_LONG).show()
    }

    override fun showLoading(refreshing: Boolean, animateToEnd: Boolean) {
        // true shows the full-screen loading view, while false hides it and passes animateToEnd
        // through.
        if (refreshing) {
            showLoadingScreen(true)
        } else {
            hideLoadingScreen(animateToEnd)
        }
    }

    override fun postContentEmpty() {
        // Sets an inline error on the field and moves focus there, so the user sees why nothing
        // was posted.
        messageEditText.error = getString(R.string.CreatePost_empty_message)
        messageEditText.requestFocus()
    }

    override fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showProfilePicture(url: String) {
        AppUtil.loadImage(this, avatarImageView, url, R.drawable.avatar_placeholder, null)
    }

    /**
     * A venue with a single location gets an empty selection, and the location row stays hidden.
     */
    override fun showVenueLocations(selection: CreatePostLifecycle.LocationSelection) {
        val list = selection.list
        // Stored before the null check, so the picker gets the current flag even while the row is
        // hidden.
        allLocationsSelected = selection.allLocationSelected
        if (list == null) {
            locationsView.visibility = View.GONE
            return
        }
        locationsView.visibility = View.VISIBLE
        // Example: with two of four locations chosen, the row reads "A, B"; with all chosen, it
        // shows the all-locations text whatever the list holds.
        locationsTextView.text = if (selection.allLocationSelected) {
            getString(R.string.CreatePost_all_locations)
        } else {
            list.joinToString(", ") { it.name }
        }
    }
}
