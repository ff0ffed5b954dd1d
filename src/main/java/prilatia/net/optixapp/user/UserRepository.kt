/*
 * Serves user, account, check-in and custom-property data as RxJava streams, drawing on three
 * stores built in the constructor: a legacy remote store over APIUserService and APIAuthService, a
 * Retrofit-backed UserAPI, and a preferences-backed local cache. Most methods forward to one
 * remote store and only add threading. Favorite workspaces and organizations also read and write
 * the local cache. Login state and the user id come from AuthManager when each method is called.
 * Check-in and user-update flows first read status or device information, then choose the call
 * that follows.
 */
package prilatia.net.optixapp.user

import android.graphics.Bitmap
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.APIUserService
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.CustomPropertySimple
import prilatia.net.optixapp.dataModels.DeviceInformation
import prilatia.net.optixapp.dataModels.Member
import prilatia.net.optixapp.dataModels.NotificationSettingItem
import prilatia.net.optixapp.dataModels.NotificationSettings
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.dataModels.exceptions.UnauthorizedException
import prilatia.net.optixapp.login.model.LoginUserStatus
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.teams.model.Skill
import prilatia.net.optixapp.user.model.CheckIn
import prilatia.net.optixapp.user.model.TimelineItem
import prilatia.net.optixapp.user.model.UserNotification
import prilatia.net.optixapp.user.survey.SurveyQuestion
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.analytics.Analytics
import prilatia.net.optixapp.utilities.rx.ResourceSubscriberAdapter
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueManager

class UserRepository(
    private val app: PrilatiaApplication,
    retrofit: Retrofit,
    preferences: PersistenceUtil,
    private val auth: AuthManager,
    venueManager: VenueManager
) {

    /**
     * Still used by many methods below despite the deprecation annotation; it is built from the
     * app alone, not from the injected Retrofit instance.
     */
    @Deprecated("Use UserAPI instead")
    private val remoteDataStore: UserRemoteDataStore = UserRemoteDataStoreRxImpl(
        APIUserService(app),
        APIAuthService(app)
    )
    private val userApi: UserRemoteDataStore = UserAPI(
        retrofit,
        app,
        auth,
        venueManager
    )
    private val localDataStore: UserLocalDataStore = UserPersistenceCache(preferences)


    /**
     * A getter with no backing field, so AuthManager is asked on every read.
     */
    val isLoggedIn
        get() = auth.isLoggedIn

    /**
     * Flowable.just reads the id when this method runs, not on subscription, so a stream kept
     * across a logout still emits the old id.
     */
    fun getUserId(): Flowable<Int> {
        return Flowable.just(auth.userId())
    }

    /**
     * The user is also captured at call time; the stream emits that one value and completes.
     */
    fun getUser(): Flowable<Optional<User>> {
        return Flowable.just(Optional.of(auth.authUser()))
    }

    fun favoriteWorkspaces(): Flowable<List<Workspace>> {
        // Each list fetched remotely is written to the cache before it is passed on, so the next
        // call can be served locally.
        val remote = remoteDataStore.favoriteWorkspaces().doOnNext { t -> localDataStore.saveFavoriteWorkspaces(t) }
        // Cached list first; the remote one is only used when the cache emits nothing
        return Flowable.concat(localDataStore.getFavoriteWorkspaces(), remote)
            .take(1)
            .compose(RxUtils.flowableWithDefaultThreading<List<Workspace>>())
    }

    /**
     * The caller gets the locally updated Workspace at once, while the remote favorite or
     * unfavorite call runs in the background; no handle to it is kept, so the caller cannot cancel
     * it or see its result.
     */
    fun favoriteWorkspace(workspace: Workspace, favorite: Boolean): Workspace {
        val localFavoriteWorkspace =
            if (favorite) localDataStore.setFavoriteWorkspace(workspace) else localDataStore.unFavoriteWorkspace(
                workspace
            )

        val remoteResource =
            if (favorite) remoteDataStore.favoriteWorkspace(workspace) else remoteDataStore.unfavoriteWorkspace(
                workspace
            )

        remoteResource
            .compose(RxUtils.flowableWithDefaultThreading<Boolean>())
            .subscribeWith(ResourceSubscriberAdapter<Boolean>())

        return localFavoriteWorkspace
    }

    /**
     * While logged out this fails with UnauthorizedException and never contacts the server; on
     * success it emits the DeviceInformation passed in rather than anything the server returns.
     */
    fun updateDeviceInfo(info: DeviceInformation): Single<DeviceInformation> {
        return if (isLoggedIn) {
            userApi
                .updateDeviceInformation(info)
                .subscribeOn(Schedulers.io())
                .map { info }
        } else {
            Single.error<DeviceInformation>(UnauthorizedException())
        }
    }

    /**
     * Work runs on the io scheduler and results come back on the Android main thread, so
     * subscribers may touch views.
     */
    fun obtainSurveyQuestion(): Maybe<SurveyQuestion> {
        return userApi.obtainSurveyQuestion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun answerSurveyQuestion(
        question: SurveyQuestion,
        answer1: String,
        answer2: String,
        declined: Boolean
    ): Single<Boolean> {
        return userApi.answerSurveyQuestion(question, answer1, answer2, declined)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * No scheduler is applied here, so subscribers and the check-in methods below choose their own
     * threading.
     */
    fun checkInStatus(locationId: Int): Flowable<CheckIn> = userApi.checkInStatus(locationId).toFlowable()

    /**
     * Reads the current status once, then acts on it. Not checked in: calls checkIn and tracks
     * "check_in". Checked in with "speciality.enable_checkins_cancel": calls checkOut and tracks
     * "cancel_check_in". Checked in without that speciality: the filter drops the item, so the
     * stream completes empty and nothing is tracked. The id given to checkIn or checkOut comes
     * from the status object, not from locationId.
     */
    fun toggleCheckIn(locationId: Int): Flowable<CheckIn> {
        return checkInStatus(locationId).take(1)
            .filter { (_, checkedIn) -> !checkedIn || checkedIn && Specialities.with(app).hasSpeciality("speciality.enable_checkins_cancel") }
            .doOnNext { (_, checkedIn) ->
                Analytics
                    .getInstance(app)
                    .trackEvent(
                        if (checkedIn) "cancel_check_in"
                        else "check_in"
                    )
            }
            .flatMap { (id, checkedIn) ->
                (if (checkedIn) userApi.checkOut(id) else userApi.checkIn(id))
                    .toFlowable()
            }
    }

    /**
     * If the status says already checked in, the stream completes without emitting and no event is
     * tracked; otherwise it checks in at locationId.
     */
    fun checkIn(locationId: Int): Flowable<CheckIn> {
        return checkInStatus(locationId).take(1)
            .filter { t -> !t.checkedIn }
            .doOnNext {
                Analytics.getInstance(app).trackEvent("check_in")
            }
            .flatMap { userApi.checkIn(locationId).toFlowable() }
    }

    fun getTimelineItems(): Flowable<List<TimelineItem>> =
        userApi.timelineItems().onNewThread().toFlowable()

    /**
     * Device information is sent first, and its deviceId is then used to fetch updates; while
     * logged out the UnauthorizedException ends the stream before any update request is made.
     */
    fun userNotification(): Flowable<UserNotification> {
        return updateDeviceInfo(DeviceInformation(app))
            .flatMap { info ->
                userApi.getUserUpdates(info.deviceId).onNewThread()
            }.toFlowable()
    }

    fun getOrganization(teamId: Int): Flowable<Organization> {
        // The cached organization is read first; the remote copy is stored through
        // saveOrganization, and whatever that call emits is what subscribers get.
        val local = localDataStore.getOrganization(teamId)
        val remote = userApi.getOrganization(teamId.toString())
            .toFlowable()
            .flatMap { localDataStore.saveOrganization(it) }
        // mergeDelayError lets the cached value arrive even if the remote request fails, with the
        // error delivered after the local stream finishes; distinctUntilChanged drops a remote
        // value equal to the cached one just emitted.
        return Flowable.mergeDelayError(local, remote).distinctUntilChanged()
    }

    fun getUserStatusByEmail(
        loginUserStatus: LoginUserStatus, email: String
    ): Flowable<LoginUserStatus> {
        // Like the other legacy-store methods below, this returns the store's stream unchanged
        // apart from the default threading.
        return remoteDataStore.getUserStatusByEmail(loginUserStatus,  email)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun getMemberExistsByEmail(venueId: Int, email: String): Flowable<Boolean> {
        return userApi.getMemberExistsByEmail(venueId, email).toFlowable().withDefaultThreading()
    }

    fun getUserByEmail(
        loginUserStatus: LoginUserStatus, email: String
    ): Flowable<LoginUserStatus> {
        return remoteDataStore.getUserByEmail(loginUserStatus,  email)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun getUserDetail(
        userId: Int
    ): Flowable<UserDetail> {
        return remoteDataStore.getUserDetail(userId)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun updateUserInfo(
        firstname: String,
        lastname: String,
        city: String,
        phone: String,
        company: String,
        title: String
    ): Flowable<Boolean> {
        return remoteDataStore.updateUserInfo(firstname, lastname, city, phone, company, title)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun loginWithSocial(
        socialLoginUserInfo: SocialLoginUserInfo?
    ): Flowable<User> {
        return remoteDataStore.loginWithSocial(socialLoginUserInfo)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun getMember(
        memberId: Int,
        includeStatus: Boolean
    ): Flowable<Member> {
        // The member request already returns a Flowable, so it is not converted before threading
        // is applied.
        return userApi.getMember(memberId,includeStatus).withDefaultThreading()
    }

    fun updateMember(
        memberId: Int,
        memberStatus: Int,
        anonymousTracking: Int,
        listOnDirectory: Int
    ): Flowable<Member> {
        return remoteDataStore.updateMember(memberId, memberStatus, anonymousTracking, listOnDirectory)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun getNotificationSettings(): Flowable<NotificationSettings> {
        return remoteDataStore.getNotificationSettings().compose(RxUtils.flowableWithDefaultThreading())
    }

    fun updateNotificationSettings(
        notificationTypeId: Int,
        status: NotificationSettingItem.NotificationStatus
    ): Flowable<Int> {
        return remoteDataStore.updateNotificationSettings(notificationTypeId, status).compose(RxUtils.flowableWithDefaultThreading())
    }

    fun updateExtendedUserProfile(
        userDetail: UserDetail
    ): Flowable<Boolean> {
        return remoteDataStore.updateExtendedUserProfile(userDetail)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun setProfilePic(
        bitmap: Bitmap
    ): Flowable<Boolean> {
        return remoteDataStore.setProfilePic(bitmap)
            .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun getSimpleCustomProperties(
        venueId: Int,
        referenceType: String,
        referenceId: Int,
        isPublic: Boolean
    ): Flowable<Optional<List<CustomPropertySimple>>> {
        return userApi.getSimpleCustomProperties(
            venueId,
            referenceType,
            referenceId,
            isPublic
        ).toFlowable().withDefaultThreading()
    }

    fun getCustomProperties(
        venueId: Int,
        referenceType: String,
        referenceId: Int,
        isPublic: Boolean,
        isRequired: Boolean?
    ): Flowable<List<CustomProperty>> {
        return userApi.getCustomProperties(venueId, referenceType, referenceId, isPublic, isRequired)
            .map { t: List<CustomProperty> ->
                // Keep only custom properties that have at least one property
                val cleaned = ArrayList<CustomProperty>()

                // A null list and an empty list are both dropped, e.g. [A with [x], B with null, C
                // with []] gives [A].
                for (c in t) {
                    if (c.properties != null && !c.properties!!.isEmpty()) {
                        cleaned.add(c)
                    }
                }

                // toList copies into a read-only list, so callers cannot add to the filtered
                // result.
                cleaned.toList()
            }
            .toFlowable().withDefaultThreading()
    }

    fun setCustomProperties(
        propertyId: Int,
        referenceId: Int,
        propertyOptionList: ArrayList<Int>,
        valueList: ArrayList<String>
    ): Flowable<Boolean> {
        return userApi.setCustomProperties(propertyId, referenceId, propertyOptionList, valueList).toFlowable().withDefaultThreading()
    }

    /**
     * addSearch defaults to true and is passed through unchanged; threading is applied to the
     * Single before it is turned into a Flowable.
     */
    fun searchUserSkills(search: String, addSearch: Boolean = true): Flowable<List<Skill>> {
        return userApi.searchUserSkills(search, addSearch)
            .withDefaultThreading().toFlowable()
    }
}
