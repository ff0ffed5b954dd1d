/*
 * Builds the settings screen: it labels and wires rows for email and push notification toggles,
 * tracking and directory listing, location, silent mode and password change, then asks
 * SettingsViewModel for the member's saved settings. The view model calls back through
 * triggerSettingSwitches, showRefreshing and showError. The switches are filled in and dimmed
 * first, and only then get listeners that send each change back through updateNotificationSettings
 * or updateMember. A loading screen shown in onCreate is hidden either at once or, when the
 * venue's memberTrackingLevel is 3, only once the settings have arrived.
 */
package prilatia.net.optixapp.activities.more

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import javax.inject.Inject

import kotlin.jvm.JvmStatic

import prilatia.net.optixapp.Features
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.VenueSettings
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.beacons.geofence.GPSService
import prilatia.net.optixapp.dataModels.NotificationSettingItem
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView

/**
 * Serves as the View half of SettingsLifecycle and receives text from TextInputDialogFragment
 * through onReturnText.
 */
class SettingsActivity : GenericActivity(), SettingsLifecycle.View, TextInputDialogFragment.TextInputDialogInterface {

    /**
     * Set by the application component's inject call in onCreate; it must be set before the view
     * model is built, or reading it throws.
     */
    @Inject
    lateinit var userRepository: UserRepository

    companion object {
        @JvmStatic
        fun getStartingIntent(context: Context): Intent {
            return Intent(context, SettingsActivity::class.java)
        }

        /**
         * Default value of currentDialogFragmentType, meaning no dialog has been opened.
         */
        val EMPTY_DIALOG_FRAGMENT: Int = 0
        /**
         * Dialog type that onReturnText checks for before validating and saving a phone number.
         */
        val PHONE_DIALOG_FRAGMENT: Int = 1
        /**
         * Request code passed with the notification policy access screen and matched in
         * onActivityResult.
         */
        val DO_NOT_DISTURB_REQUEST_CODE: Int = 18
    }

    /**
     * Records the fragmentId of the last dialog opened by createTextInputDialog.
     */
    private var currentDialogFragmentType = EMPTY_DIALOG_FRAGMENT

    /**
     * The switches are lateinit: onCreate assigns them all before getSettingsInfo runs, and
     * triggerSettingSwitches and addSwitchListeners depend on that.
     */
    private lateinit var confirmationNotificationSwitch: SwitchCompat
    private lateinit var cancellationNotificationSwitch: SwitchCompat
    private lateinit var changeNotificationSwitch: SwitchCompat
    private lateinit var cancellationPushNotificationSwitch: SwitchCompat
    private lateinit var checkInReminderPushNotificationSwitch: SwitchCompat
    private lateinit var checkInConfirmationPushNotificationSwitch: SwitchCompat
    private lateinit var bookingReminderPushNotificationSwitch: SwitchCompat
    private lateinit var bookingEndingPushNotificationSwitch: SwitchCompat
    private lateinit var postCommentedPushNotificationSwitch: SwitchCompat
    private lateinit var feedPostPushNotificationSwitch: SwitchCompat
    private lateinit var trackingSwitch: SwitchCompat
    private lateinit var listOnDirectorySwitch: SwitchCompat

    /**
     * Typed as the lifecycle interface, so the activity reaches the view model only through its
     * contract.
     */
    private lateinit var viewModel: SettingsLifecycle.ViewModel

    /**
     * The order in this method matters: inject, build and attach the view model, find every
     * switch, show the loading screen, and only then request the settings, whose reply uses all of
     * these.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        setupDefaultToolbar("Settings")

        // Injection must come before building the view model, which takes userRepository.
        PrilatiaApplication.appComponent(this).inject(this)

        viewModel = SettingsViewModel(
                PrilatiaApplication.instance(this),
                userRepository
        )
        // Attaching before getSettingsInfo lets the view model's reply reach this activity.
        viewModel.onViewAttached(this)

        // The contact section is first on the screen, so its top border is made invisible rather
        // than shown like those of the later sections.
        findTextView(findViewById<ViewGroup>(R.id.contactSectionTitle), R.id.titleTextView).setText(R.string.contact_subtitle)
        findViewById<ViewGroup>(R.id.contactSectionTitle).findViewById<View>(R.id.sectionTopBorder).visibility = View.INVISIBLE

        val pushNotificationSectionTitle: ViewGroup = findViewById(R.id.pushNotificationSectionTitle)
        findTextView(pushNotificationSectionTitle, R.id.titleTextView).setText(R.string.pushNotification_subtitle)
        pushNotificationSectionTitle.findViewById<View>(R.id.sectionTopPadding).visibility = View.VISIBLE
        pushNotificationSectionTitle.findViewById<View>(R.id.sectionTopBorder).visibility = View.VISIBLE



        // Each row below follows the same pattern: find the cell, set its title text, then keep
        // its switchButton for filling in and listening later.
        val bookingCancelledPushNotificationCell: ViewGroup = findViewById(R.id.bookingCancelledPushNotificationCell)
        findTextView(bookingCancelledPushNotificationCell, R.id.titleTextView).setText(R.string.bookingCancelledPushNotification)

        findImageView(bookingCancelledPushNotificationCell, R.id.mainImageView).setBackgroundResource(R.drawable.ic_push_notifications)

        cancellationPushNotificationSwitch = bookingCancelledPushNotificationCell.findViewById(R.id.switchButton)

        val bookingReminderPushNotificationCell: ViewGroup = findViewById(R.id.bookingReminderPushNotificationCell)
        findTextView(bookingReminderPushNotificationCell, R.id.titleTextView).setText(R.string.bookingReminderPushNotification)
        bookingReminderPushNotificationSwitch = bookingReminderPushNotificationCell.findViewById(R.id.switchButton)

        val postCommentedPushNotificationCell: ViewGroup = findViewById(R.id.postCommentedPushNotificationCell)
        findTextView(postCommentedPushNotificationCell, R.id.titleTextView).setText(R.string.postCommentedPushNotification)
        postCommentedPushNotificationSwitch = postCommentedPushNotificationCell.findViewById(R.id.switchButton)

        // Hides the comment row unless the feature flag is on; addSwitchListeners runs the same
        // check and gives the switch a listener only in the visible case.
        if (!Features.with(this).hasFeature("feature.comment_to_post") ||
                !Features.with(this).hasFeature("feature.comment_to_post")) {
            postCommentedPushNotificationCell.visibility = View.GONE
        } else {
            postCommentedPushNotificationCell.visibility = View.VISIBLE
        }

        val feedPostPushNotificationCell: ViewGroup = findViewById(R.id.feedPostPushNotificationCell)
        findTextView(feedPostPushNotificationCell, R.id.titleTextView).setText(R.string.feedPostPushNotification)
        feedPostPushNotificationSwitch = feedPostPushNotificationCell.findViewById(R.id.switchButton)


        val notificationSectionTitle: ViewGroup = findViewById(R.id.notificationSectionTitle)
        findTextView(notificationSectionTitle, R.id.titleTextView).setText(R.string.emailNotification_subtitle)
        notificationSectionTitle.findViewById<View>(R.id.sectionTopPadding).visibility = View.VISIBLE
        notificationSectionTitle.findViewById<View>(R.id.sectionTopBorder).visibility = View.VISIBLE

        val bookingConfirmationNotificationCell: ViewGroup = findViewById(R.id.bookingConfirmationNotificationCell)
        findTextView(bookingConfirmationNotificationCell, R.id.titleTextView).setText(R.string.emailConfirmationNotificationTitle)
        (findImageView(bookingConfirmationNotificationCell, R.id.mainImageView) as ImageView).setBackgroundResource(R.drawable.ic_email_notification)
        confirmationNotificationSwitch = bookingConfirmationNotificationCell.findViewById(R.id.switchButton)

        val bookingCancellationNotificationCell: ViewGroup = findViewById(R.id.bookingCancellationNotificationCell)
        findTextView(bookingCancellationNotificationCell, R.id.titleTextView).setText(R.string.emailCancellationNotificationTitle)
        cancellationNotificationSwitch = bookingCancellationNotificationCell.findViewById(R.id.switchButton)

        val bookingChangesNotificationCell: ViewGroup = findViewById(R.id.bookingChangesNotificationCell)
        findTextView(bookingChangesNotificationCell, R.id.titleTextView).setText(R.string.emailChangeNotificationTitle)
        changeNotificationSwitch = bookingChangesNotificationCell.findViewById(R.id.switchButton)

        val checkInReminderPushNotificationCell: ViewGroup = findViewById(R.id.checkInReminderPushNotificationCell)
        findTextView(checkInReminderPushNotificationCell, R.id.titleTextView).setText(R.string.checkInReminderPushNotification)
        checkInReminderPushNotificationSwitch = checkInReminderPushNotificationCell.findViewById(R.id.switchButton)

        val checkInConfirmationPushNotificationCell: ViewGroup = findViewById(R.id.checkInConfirmationPushNotificationCell)
        findTextView(checkInConfirmationPushNotificationCell, R.id.titleTextView).setText(R.string.checkInConfirmationPushNotification)
        checkInConfirmationPushNotificationSwitch = checkInConfirmationPushNotificationCell.findViewById(R.id.switchButton)

        val bookingEndingPushNotificationCell: ViewGroup = findViewById(R.id.bookingEndingPushNotificationCell)
        findTextView(bookingEndingPushNotificationCell, R.id.titleTextView).setText(R.string.bookingEndingPushNotification)
        bookingEndingPushNotificationSwitch = bookingEndingPushNotificationCell.findViewById(R.id.switchButton)

        val passwordChangeCell: ViewGroup = findViewById(R.id.passwordChangeCell)
        // The touch listener returns false, so the touch is not consumed and goes on to the cell's
        // normal handling after the password screen is started.
        passwordChangeCell.setOnTouchListener { view, motionEvent ->
            startActivity(Intent(this, ChangePasswordActivity::class.java))
            false
        }
        findTextView(passwordChangeCell, R.id.titleTextView).setText(R.string.passwordNotification_subtitle)

        findImageView(passwordChangeCell, R.id.iconImageView).setBackgroundResource(R.drawable.ic_locked)
        passwordChangeCell.findViewById<ViewGroup>(R.id.sectionBottomPadding).visibility = View.VISIBLE


        findTextView(findViewById<ViewGroup>(R.id.sectionTitle), R.id.titleTextView).setText(R.string.settings_subtitle)
        findViewById<ViewGroup>(R.id.sectionTitle).findViewById<View>(R.id.sectionTopPadding).visibility = View.VISIBLE

        val trackingCell: ViewGroup = findViewById(R.id.trackingCell)
        findTextView(trackingCell, R.id.titleTextView).setText(R.string.settingsTrackingTitle)
        findTextView(trackingCell, R.id.subtitleTextView).setText(R.string.settingsTrackingSubtitle)
        trackingSwitch = trackingCell.findViewById(R.id.switchButton)
        // Shows the cached tracking value straight away; triggerSettingSwitches later replaces it
        // with the value from the view model.
        trackingSwitch.isChecked = APIAuthService.getCachedAnonymityTrackingSetting(this)


        val listOnDirectoryCell: ViewGroup = findViewById(R.id.listOnDirectoryCell)
        findTextView(listOnDirectoryCell, R.id.titleTextView).setText(R.string.settingsListOnDirectoryTitle)
        findTextView(listOnDirectoryCell, R.id.subtitleTextView).setText(R.string.settingsListOnDirectorySubtitle)
        listOnDirectorySwitch = listOnDirectoryCell.findViewById(R.id.switchButton)

        findTextView(findViewById<ViewGroup>(R.id.locationSectionTitle), R.id.titleTextView).setText(R.string.settings_location_title)
        findViewById<ViewGroup>(R.id.locationSectionTitle).findViewById<View>(R.id.sectionTopPadding).visibility = View.VISIBLE

        val locationCell: ViewGroup = findViewById(R.id.locationCell)
        findTextView(locationCell, R.id.titleTextView).setText(R.string.settingsLocationTitle)
        // Opens the system notification settings page for this app, passing the package name and
        // uid as extras.
        locationCell.setOnClickListener {
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo?.uid)

            // From Oreo the package is also put under the platform's Settings.EXTRA_APP_PACKAGE
            // key, next to the plain extras above.
            if (AppUtil.isOreoAndAbove()) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            }
            startActivity(intent)
        }

        val silentModeCell: ViewGroup = findViewById(R.id.silentModeCell)
        findTextView(silentModeCell, R.id.titleTextView).setText(R.string.silentModeTitle)
        findTextView(silentModeCell, R.id.subtitleTextView).setText(R.string.silentModeSubtitle)
        val silentModeSwitchCompat : SwitchCompat = silentModeCell.findViewById(R.id.switchButton)
        // The saved choice is applied before the listener is set, so filling in the switch does
        // not run the listener.
        silentModeSwitchCompat.isChecked = PersistenceUtil.getSilentModePermission(this)

        // The new value is saved first whatever it is; turning the switch off does nothing else.
        silentModeSwitchCompat.setOnCheckedChangeListener { buttonView, isChecked ->
            PersistenceUtil.setSilentModePermission(this, isChecked)

            if(isChecked) {
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                //If api level minimum 23
                if (Build.VERSION.SDK_INT >= 23) {
                    // Do Not Disturb policy access has to be granted by the user, so the settings
                    // screen is opened and GPSService is started later from onActivityResult.
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {
                        val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                        startActivityForResult(intent, DO_NOT_DISTURB_REQUEST_CODE)
                    } else {
                        // Access is already granted, so the service starts at once.
                        GPSService.start(this)
                    }
                } else {
                    // Below API 23 there is no policy access to ask for, so the service starts
                    // directly.
                    GPSService.start(this)
                }
            }
        }


        // Shows the loading screen before the request is made, so a fast reply cannot hide it and
        // have it shown again afterwards.
        startupProcessController(LoadingProcess.INITIAL)

        // Answered through triggerSettingSwitches, or through showError and showRefreshing.
        viewModel.getSettingsInfo()
    }

    override fun onDestroy() {
        // Detaching before super lets the view model stop calling back into an activity that is
        // being destroyed.
        viewModel.onViewDetached()
        super.onDestroy()
    }

    /**
     * Any dialog already tagged "dialog" is removed in the same transaction, so at most one text
     * input dialog is shown at a time.
     */
    @Suppress("SameParameterValue")
    private fun createTextInputDialog(title: String, subtitle: String, optionSubtitle: String, fragmentId: Int, inputType : Int = -1) {
        val ft = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        // Adding the transaction to the back stack lets the back button dismiss the dialog and
        // undo the removal.
        ft.addToBackStack(null)
        // Create and show the dialog.
        currentDialogFragmentType = fragmentId
        // An inputType of zero or less, including the default -1, uses the newInstance overload
        // without an input type.
        val dialogFragment =
                if(inputType > 0){
                    TextInputDialogFragment.newInstance(title, subtitle, optionSubtitle, fragmentId, inputType)
                } else {
                    TextInputDialogFragment.newInstance(title, subtitle, optionSubtitle, fragmentId)
                }
        dialogFragment.show(ft, "dialog")
    }


    //Loading screen controller
    private enum class LoadingProcess {
        /**
         * INITIAL comes from onCreate and TRACKING from triggerSettingSwitches after the settings
         * arrive.
         */
        INITIAL,
        TRACKING,
    }

    /**
     * With INITIAL it shows the loading screen and keeps it up only when memberTrackingLevel is 3;
     * every other case falls through and hides it. At level 3, for example, the screen stays until
     * the TRACKING call hides it, since the tracking cell's state comes from the loaded settings.
     */
    private fun startupProcessController(current: LoadingProcess) {
        if (current == LoadingProcess.INITIAL) {
            showLoadingScreen()
            val settings = VenueSettings.with(this)
            if (settings.memberTrackingLevel == 3) {
                return
            }
        }
        // Reached by every TRACKING call and by INITIAL when the level is not 3; false is passed
        // as the instant flag.
        hideLoadingScreen(false)
    }

    /**
     * A disabled switch stays visible but is dimmed to 0.7 alpha, so the member can see the value
     * but not change it.
     */
    private fun setNotificationSwitchEnabled(enabled : Boolean, switch : SwitchCompat) {
        if (enabled) {
            switch.alpha = 1.0f
        }else{
            switch.alpha = 0.7f
        }
        switch.isEnabled = enabled
    }

    /**
     * Called by the view model with the loaded settings; it sets each switch's enabled state and
     * value, then adds listeners and hides the loading screen.
     */
    override fun triggerSettingSwitches(settingsInfo: SettingsViewModel.SettingsInfo) {
        trackingSwitch.isChecked = settingsInfo.anonymousTracking
        listOnDirectorySwitch.isChecked = settingsInfo.listOnDirectory

        // Each hidden flag is inverted, so a hidden setting leaves its switch disabled rather than
        // removing it.
        setNotificationSwitchEnabled(!settingsInfo.bookingConfirmationHidden, confirmationNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.bookingChangesHidden, changeNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.bookingCancellationHidden, cancellationNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.bookingCancellationPushHidden, cancellationPushNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.postCommentedPushHidden, postCommentedPushNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.checkInReminderPushHidden, checkInReminderPushNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.checkInConfirmationPushHidden, checkInConfirmationPushNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.bookingReminderHidden, bookingReminderPushNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.bookingEndingPushHidden, bookingEndingPushNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.feedPostPushHidden, feedPostPushNotificationSwitch)

        // Values are set while no listener is attached yet, so on the first call filling in the
        // switches sends no updates.
        confirmationNotificationSwitch.isChecked = settingsInfo.bookingConfirmationNotification
        changeNotificationSwitch.isChecked = settingsInfo.bookingChangesNotification
        cancellationNotificationSwitch.isChecked = settingsInfo.bookingCancellationNotification
        cancellationPushNotificationSwitch.isChecked = settingsInfo.bookingCancellationPushNotification
        postCommentedPushNotificationSwitch.isChecked = settingsInfo.postCommentedPushNotification
        checkInReminderPushNotificationSwitch.isChecked = settingsInfo.checkInReminderPushNotification
        checkInConfirmationPushNotificationSwitch.isChecked = settingsInfo.checkInConfirmationPushNotification
        bookingReminderPushNotificationSwitch.isChecked = settingsInfo.bookingReminderPushNotification
        bookingEndingPushNotificationSwitch.isChecked = settingsInfo.bookingEndingPushNotification
        feedPostPushNotificationSwitch.isChecked = settingsInfo.feedPostPushNotification

        // Listeners come after the values are set, so only changes made by the user reach the view
        // model.
        addSwitchListeners()
        startupProcessController(LoadingProcess.TRACKING)
    }

    /**
     * Each notification switch sends its own fixed id with ON or OFF. The tracking and directory
     * switches both call updateMember with tracking first and directory second, each as 1 or 0.
     */
    private fun addSwitchListeners() {
        cancellationPushNotificationSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(23, NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(23, NotificationSettingItem.NotificationStatus.OFF)
            }
        }

        // Repeats the feature check from onCreate; the comment switch gets a listener only when
        // its row is visible.
        val postCommentedPushNotificationCell: ViewGroup = findViewById(R.id.postCommentedPushNotificationCell)
        if (!Features.with(this).hasFeature("feature.comment_to_post") ||
                !Features.with(this).hasFeature("feature.comment_to_post")) {
            postCommentedPushNotificationCell.visibility = View.GONE
        } else {
            postCommentedPushNotificationCell.visibility = View.VISIBLE
            postCommentedPushNotificationSwitch.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    viewModel.updateNotificationSettings(30, NotificationSettingItem.NotificationStatus.ON)
                } else {
                    viewModel.updateNotificationSettings(30, NotificationSettingItem.NotificationStatus.OFF)
                }
            }
        }

        bookingReminderPushNotificationSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(24, NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(24, NotificationSettingItem.NotificationStatus.OFF)
            }
        }

        confirmationNotificationSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(19, NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(19, NotificationSettingItem.NotificationStatus.OFF)
            }
        }
        cancellationNotificationSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(20, NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(20, NotificationSettingItem.NotificationStatus.OFF)
            }
        }
        changeNotificationSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(21, NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(21, NotificationSettingItem.NotificationStatus.OFF)
            }
        }
        checkInReminderPushNotificationSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(27, NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(27, NotificationSettingItem.NotificationStatus.OFF)
            }
        }
        checkInConfirmationPushNotificationSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(26, NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(26, NotificationSettingItem.NotificationStatus.OFF)
            }
        }

        bookingEndingPushNotificationSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(32, NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(32, NotificationSettingItem.NotificationStatus.OFF)
            }
        }

        feedPostPushNotificationSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(33, NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(33, NotificationSettingItem.NotificationStatus.OFF)
            }
        }

        // The tracking row is shown, and can be changed, only when memberTrackingLevel is 3.
        val trackingCell: ViewGroup = findViewById(R.id.trackingCell)
        val settings = VenueSettings.with(this)
        if (settings.memberTrackingLevel == 3) {
            trackingCell.visibility = View.VISIBLE
            // Each listener reads the other switch so both values are sent together; turning
            // tracking on with the directory switch off gives updateMember(1, 0).
            trackingSwitch.setOnCheckedChangeListener { _, isChecked -> viewModel.updateMember(if (isChecked) 1 else 0, if (listOnDirectorySwitch.isChecked == true) 1 else 0) }
        } else {
            trackingCell.visibility = View.GONE
        }
        // Set whatever the tracking level; when the tracking row is hidden, its current checked
        // state is still sent as the first value.
        listOnDirectorySwitch.setOnCheckedChangeListener { _, isChecked -> viewModel.updateMember(if (trackingSwitch.isChecked == true) 1 else 0, if (isChecked) 1 else 0) }
    }

    /**
     * Only the phone dialog type is handled; text from any other type is ignored.
     */
    override fun onReturnText(dialog: TextInputDialogFragment, dialogType: Int, text : String) {
        if (dialogType == PHONE_DIALOG_FRAGMENT) {
            // An invalid number shows a toast and returns before updateUserInfo, so nothing is
            // saved.
            if (!AppUtil.validatePhoneStringPattern(text)) {
                Toast.makeText(this, "This phone number does not match the global standard", Toast.LENGTH_LONG).show()
                return
            }
            viewModel.updateUserInfo(text)
        }
    }

    /**
     * The view model passes instant through unchanged to the loading screen methods.
     */
    override fun showRefreshing(refreshing: Boolean, instant : Boolean) {
        if (refreshing) {
            showLoadingScreen(instant)
        } else {
            hideLoadingScreen(instant)
        }
    }

    /**
     * The toast shows the message and the detail joined by a space.
     */
    override fun showError(code: Int, message: String, detail: String) {
        Toast.makeText(this, "$message $detail", Toast.LENGTH_LONG).show()
    }

    /**
     * GPSService starts whatever resultCode comes back from the policy access screen, so leaving
     * that screen after granting access or without granting it both reach the start call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == DO_NOT_DISTURB_REQUEST_CODE) {
            GPSService.start(this)
        }
    }
}
