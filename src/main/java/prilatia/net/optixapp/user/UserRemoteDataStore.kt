/*
 * Declares the remote calls for the user area: check-in and check-out at a location, social and
 * email login lookups, device and profile updates, membership, notification settings, favourite
 * workspaces, skill search, the timeline, survey questions and custom properties. Every call hands
 * back an RxJava source rather than a plain value. Single results give one value or an error,
 * Flowable results give a stream, and obtainSurveyQuestion gives a Maybe.
 */
package prilatia.net.optixapp.user

import android.graphics.Bitmap

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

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
import prilatia.net.optixapp.login.model.LoginUserStatus
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.teams.model.Skill
import prilatia.net.optixapp.user.model.CheckIn
import prilatia.net.optixapp.user.model.TimelineItem
import prilatia.net.optixapp.user.model.UserNotification
import prilatia.net.optixapp.user.survey.SurveyQuestion
import prilatia.net.optixapp.utilities.Optional

interface UserRemoteDataStore {

    /**
     * All three calls take a location id and answer with a CheckIn.
     */
    fun checkIn(locationId: Int): Single<CheckIn>
    fun checkInStatus(locationId: Int): Single<CheckIn>
    fun checkOut(locationId: Int): Single<CheckIn>

    fun loginWithSocial(socialLoginUserInfo: SocialLoginUserInfo?): Flowable<User>
    /**
     * Both email lookups take the caller's current LoginUserStatus and emit a LoginUserStatus
     * back.
     */
    fun getUserByEmail(loginUserStatus: LoginUserStatus, email: String): Flowable<LoginUserStatus>
    fun getUserStatusByEmail(loginUserStatus: LoginUserStatus, email: String): Flowable<LoginUserStatus>

    fun updateDeviceInformation(information: DeviceInformation): Single<Boolean>

    fun getUserUpdates(deviceId: String): Single<UserNotification>

    /**
     * A Maybe can complete with no value, so callers must handle the case where there is no
     * question.
     */
    fun obtainSurveyQuestion() : Maybe<SurveyQuestion>

    /**
     * The question takes two free-text answers plus a declined flag, so a refusal can be sent
     * without answers.
     */
    fun answerSurveyQuestion(question: SurveyQuestion, answer1: String, answer2: String, declined: Boolean) : Single<Boolean>

    fun getUserDetail(userId: Int): Flowable<UserDetail>

    fun updateUserInfo(firstname: String, lastname: String, city: String, phone: String, company: String, title: String): Flowable<Boolean>

    fun updateExtendedUserProfile(userDetail: UserDetail): Flowable<Boolean>

    fun setProfilePic(bitmap: Bitmap): Flowable<Boolean>

    fun getMember(memberId: Int, includeFullInfo: Boolean): Flowable<Member>

    fun updateMember(memberId: Int, memberStatus: Int, anonymousTracking: Int, listOnDirectory: Int): Flowable<Member>

    /**
     * This emits an Int, not the updated settings; to see the full settings, call
     * getNotificationSettings.
     */
    fun updateNotificationSettings(notificationTypeId: Int, status: NotificationSettingItem.NotificationStatus) : Flowable<Int>

    fun getNotificationSettings() : Flowable<NotificationSettings>

    fun getOrganization(teamId: String): Single<Organization>

    fun favoriteWorkspaces(): Flowable<List<Workspace>>

    fun favoriteWorkspace(workspace: Workspace): Flowable<Boolean>

    fun unfavoriteWorkspace(workspace: Workspace): Flowable<Boolean>

    /**
     * addSearch defaults to true. Overrides cannot change that default, so callers using the
     * interface may leave it out.
     */
    fun searchUserSkills(search: String, addSearch: Boolean = true): Single<List<Skill>>

    fun timelineItems(): Single<List<TimelineItem>>

    /**
     * The option ids and the text values travel as two separate ArrayLists.
     */
    fun setCustomProperties(propertyId: Int, referenceId: Int, propertyOptionList: ArrayList<Int>, valueList: ArrayList<String>): Single<Boolean>

    /**
     * isRequired is nullable, unlike isPublic, so it can be left unset.
     */
    fun getCustomProperties(venueId: Int, referenceType: String, referenceId: Int, isPublic: Boolean, isRequired: Boolean?): Single<List<CustomProperty>>

    /**
     * RxJava 2 Single cannot emit null, so an absent list is wrapped in Optional and is not
     * signalled as an error.
     */
    fun getSimpleCustomProperties(venueId: Int, referenceType: String, referenceId: Int, isPublic: Boolean): Single<Optional<List<CustomPropertySimple>>>

    fun getMemberExistsByEmail(venueId: Int, email: String): Single<Boolean>

}
