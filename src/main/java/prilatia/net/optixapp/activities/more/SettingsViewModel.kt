/*
 * Loads the settings screen's data and sends changes back through UserRepository, reporting
 * progress and errors to an attached SettingsLifecycle.View. getSettingsInfo zips the member
 * record, notification settings and user detail into one SettingsInfo, stores it and hands it to
 * the view to set its switches. updateMember reads the member id from that stored SettingsInfo, so
 * it sends nothing until a load has succeeded. Every subscription is added to one
 * CompositeDisposable that is cleared on detach, and every failure is routed to handleErrors. The
 * user is read once, blocking, when the object is built.
 */
package prilatia.net.optixapp.activities.more

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.Member
import prilatia.net.optixapp.dataModels.NotificationSettingItem
import prilatia.net.optixapp.dataModels.NotificationSettings
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.utilities.rx.withDefaultThreading

/**
 * Because the user field calls blockingFirst during construction, creating this view model blocks
 * the calling thread until getUser emits.
 */
class SettingsViewModel(
        private val app: PrilatiaApplication,
        private val userRepository: UserRepository
) : SettingsLifecycle.ViewModel {

    /**
     * The currently logged in user, or null if there is none
     */
    private val user: User? = userRepository.getUser().blockingFirst().get()

    /**
     * The composite disposable used to dispose all the [io.reactivex.Flowable]s at one time
     */
    private val disposable = CompositeDisposable()

    /**
     * The [SettingsLifecycle.View] that subscribes to the view model
     */
    private var view: SettingsLifecycle.View? = null

    /**
     * Internal settings information holder.
     */
    private var settingsInfo: SettingsInfo? = null


    /**
     * The cast requires any attached view to implement SettingsLifecycle.View; any other view
     * throws a ClassCastException here.
     */
    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as SettingsLifecycle.View
    }

    override fun onViewDetached() {
        // Subscriptions from earlier requests are passed to RxUtils.clear before the view is
        // dropped, so any result that arrives later finds view null and updates nothing.
        RxUtils.clear(disposable)
        view = null
    }

    override fun getSettingsInfo() {
        this.view?.showRefreshing(true, true)
        // Without a logged-in user, no request is made.
        val user = this.user ?: return

        // zip pairs the items of the three sources in order, so a SettingsInfo is built only once
        // all three have emitted; an error from any one of them fails the whole load into
        // handleErrors.
        disposable.addAll(Flowable.zip(
                userRepository.getMember(user.memberId, false),
                userRepository.getNotificationSettings(),
                userRepository.getUserDetail(user.userId),
                Function3<Member, NotificationSettings, UserDetail, SettingsInfo> { member, notiSettings, userDetail ->
                    val info = SettingsInfo()

                    // Look up each notification setting shown on the screen by its id
                    val s19 = notiSettings.getSettingById(19)
                    val s21 = notiSettings.getSettingById(21)
                    val s20 = notiSettings.getSettingById(20)
                    val s23 = notiSettings.getSettingById(23)
                    val s30 = notiSettings.getSettingById(30)
                    val s27 = notiSettings.getSettingById(27)
                    val s26 = notiSettings.getSettingById(26)
                    val s24 = notiSettings.getSettingById(24)
                    val s32 = notiSettings.getSettingById(32)
                    val s33 = notiSettings.getSettingById(33)

                    // A setting id missing from the response leaves both of its SettingsInfo
                    // fields at their false defaults, and the same holds for every id below.
                    if (s19 != null) {
                        info.bookingConfirmationHidden = s19.hidden
                        // Any status other than ON counts as off.
                        info.bookingConfirmationNotification =
                                s19.getStatus() === NotificationSettingItem.NotificationStatus.ON

                    }
                    if (s21 != null) {
                        info.bookingChangesHidden = s21.hidden
                        info.bookingChangesNotification =
                                s21.getStatus() === NotificationSettingItem.NotificationStatus.ON

                    }
                    if (s20 != null) {
                        info.bookingCancellationHidden = s20.hidden
                        info.bookingCancellationNotification =
                                s20.getStatus() === NotificationSettingItem.NotificationStatus.ON

                    }
                    if (s23 != null) {
                        info.bookingCancellationPushHidden = s23.hidden
                        info.bookingCancellationPushNotification =
                                s23.getStatus() === NotificationSettingItem.NotificationStatus.ON

                    }
                    if (s30 != null) {
                        info.postCommentedPushHidden = s30.hidden
                        info.postCommentedPushNotification =
                                s30.getStatus() === NotificationSettingItem.NotificationStatus.ON

                    }
                    if (s27 != null) {
                        info.checkInReminderPushHidden = s27.hidden
                        info.checkInReminderPushNotification =
                                s27.getStatus() === NotificationSettingItem.NotificationStatus.ON

                    }
                    if (s26 != null) {
                        info.checkInConfirmationPushHidden = s26.hidden
                        info.checkInConfirmationPushNotification =
                                s26.getStatus() === NotificationSettingItem.NotificationStatus.ON

                    }
                    if (s24 != null) {
                        info.bookingReminderHidden = s24.hidden
                        info.bookingReminderPushNotification =
                                s24.getStatus() === NotificationSettingItem.NotificationStatus.ON

                    }
                    if (s32 != null) {
                        info.bookingEndingPushHidden = s32.hidden
                        info.bookingEndingPushNotification =
                                s32.getStatus() === NotificationSettingItem.NotificationStatus.ON

                    }
                    if (s33 != null) {
                        info.feedPostPushHidden = s33.hidden
                        info.feedPostPushNotification =
                                s33.getStatus() === NotificationSettingItem.NotificationStatus.ON

                    }

                    // The member stores these flags as integers, and only exactly 1 turns a switch
                    // on, so 0, 2 or -1 all read as off.
                    info.anonymousTracking = member.anonymousTracking == 1
                    info.listOnDirectory = member.listOnDirectory == 1
                    info.email = userDetail.email
                    info.phone = userDetail.phone
                    // memberId comes from the logged-in user, not from the fetched member, and it
                    // is the id that updateMember later sends.
                    info.memberId = user.memberId

                    info
                })
                .withDefaultThreading()
                .subscribe(
                        {
                            // Stored so that later updateMember calls can read the member id from
                            // it.
                            settingsInfo = it
                            view?.showRefreshing(false, false)
                            // The spinner is hidden before the switches are set from the new
                            // values.
                            view?.triggerSettingSwitches(it)
                        },
                        this::handleErrors
                ))
    }

    override fun updateMember(anonymousTracking: Int, listOnDirectory: Int) {
        this.view?.showRefreshing(true, false)
        // With no successfully loaded SettingsInfo, no request is sent.
        settingsInfo?.let {
            disposable.addAll(userRepository.updateMember(it.memberId, -1,
                    anonymousTracking, listOnDirectory).withDefaultThreading().subscribe(
                    { this.view?.showRefreshing(false, false) },
                    this::handleErrors
            ))
        }
    }

    override fun updateNotificationSettings(notificationId: Int, status: NotificationSettingItem.NotificationStatus) {
        this.view?.showRefreshing(true, false)
        // Each toggle is sent on its own, and the stored settingsInfo is not changed here, so it
        // keeps the values from the last load.
        disposable.addAll(userRepository.updateNotificationSettings(notificationId, status).withDefaultThreading().subscribe(
                { this.view?.showRefreshing(false, false) },
                this::handleErrors
        ))
    }

    override fun updateUserInfo(phone: String) {
        val user = this.user ?: return
        view?.showRefreshing(true, false)
        // Every field except phone is sent back as it was read from the user at construction, so
        // phone is the only value this call changes.
        disposable.addAll(userRepository.updateUserInfo(
                user.firstname, user.lastname, user.city, phone, user.company, user.title
        ).withDefaultThreading().subscribe(
                { this.view?.showRefreshing(false, false) },
                this::handleErrors
        ))
    }

    /**
     * Resolve various kinds of errors into comprehensible messages
     */
    private fun handleErrors(t: Throwable) {
        // These defaults are shown for any error that is not a VolleyNetworkException.
        var errorMessage = "Error occurred while retrieve user settings"
        var errorDetail = "Error on setting retrieval"
        // -999 is the code passed for any error that is not a VolleyNetworkException.
        var errorCode = -999
        if (t is VolleyNetworkException) {
            // The exception's code, message and detail replace the defaults only when a view is
            // attached; with no view, nothing is shown.
            view?.also {
                errorCode = t.code
                errorMessage = t.errorMessage
                errorDetail = t.detail
                it.showError(errorCode, errorMessage, errorDetail)
            }
        } else {
            // For other errors the default message and detail are shown.
            view?.showError(errorCode, errorMessage, errorDetail)
        }
        // This runs for every error, so the spinner turned on by whichever request failed is
        // turned off again.
        view?.showRefreshing(false, false)
    }

    /**
     * Internal settings information holder.
     * All of the [.bookingConfirmationNotification], [.bookingChangesNotification],
     * [.bookingCancellationNotification], [.bookingCancellationPushNotification]
     * indicate whether switches should be on or off.
     */
    class SettingsInfo {
        /**
         * Each notification has a Hidden flag and an on/off flag, filled as a pair from one
         * setting id in getSettingsInfo; all of them start as false.
         */
        var bookingConfirmationHidden = false
        var bookingConfirmationNotification = false
        var bookingChangesHidden = false
        var bookingChangesNotification = false
        var bookingCancellationHidden = false
        var bookingCancellationNotification = false
        var bookingCancellationPushHidden = false
        var bookingCancellationPushNotification = false
        var postCommentedPushHidden = false
        var postCommentedPushNotification = false
        var checkInReminderPushHidden = false
        var checkInReminderPushNotification = false
        var checkInConfirmationPushHidden = false
        var checkInConfirmationPushNotification = false
        var bookingReminderHidden = false
        var bookingReminderPushNotification = false
        var bookingEndingPushHidden = false
        var bookingEndingPushNotification = false
        var feedPostPushHidden = false
        var feedPostPushNotification = false

        /**
         * These are true only when the member's matching integer was exactly 1.
         */
        var anonymousTracking = false
        var listOnDirectory = false
        /**
         * email and phone start empty and are replaced with the UserDetail values on each load.
         */
        var email: String? = ""
        var phone: String? = ""
        /**
         * Stays -1 until getSettingsInfo copies it from the logged-in user.
         */
        var memberId = -1
    }

}
