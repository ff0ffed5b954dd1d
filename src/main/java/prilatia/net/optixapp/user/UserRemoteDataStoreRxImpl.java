/*
 * Adapts two callback-style API services into RxJava Flowable streams for the user layer:
 * workspace favourites, login lookups by email, social login, profile and member updates, the
 * profile picture and notification settings. For each of these operations a Flowable is built
 * whose subscribe step creates a one-shot listener and then starts the request on the user service
 * or the auth service. Nothing is sent until something subscribes, and each new subscription sends
 * its own request. A success callback pushes one value and completes the stream; a failure
 * callback turns the HTTP status, message and body into a VolleyNetworkException. The two service
 * fields are the only shared state and are fixed at construction.
 */
package prilatia.net.optixapp.user;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.CustomProperty;
import prilatia.net.optixapp.dataModels.CustomPropertySimple;
import prilatia.net.optixapp.dataModels.DeviceInformation;
import prilatia.net.optixapp.dataModels.Member;
import prilatia.net.optixapp.dataModels.NotificationSettingItem;
import prilatia.net.optixapp.dataModels.NotificationSettings;
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.dataModels.UserStatus;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.login.model.LoginUserStatus;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.teams.model.Skill;
import prilatia.net.optixapp.user.model.CheckIn;
import prilatia.net.optixapp.user.model.TimelineItem;
import prilatia.net.optixapp.user.model.UserNotification;
import prilatia.net.optixapp.user.survey.SurveyQuestion;
import prilatia.net.optixapp.utilities.Optional;

/**
 * The {@link UserRemoteDataStoreRxImpl} class is an implementation of the {@link UserRemoteDataStore}
 * interface.
 *
 * <p>
 *     This implementation wraps the callback-based {@link APIUserService} and {@link APIAuthService}
 *     requests into reactive streams.
 * </p>
 *
 * @see UserRemoteDataStore
 */
final class UserRemoteDataStoreRxImpl implements UserRemoteDataStore {

    /**
     * Backs the workspace favourite calls, the two email lookups, the user detail fetch and the
     * member update; set once in the constructor and read on each subscription.
     */
    private final APIUserService apiUserService;

    /**
     * Backs the user info and extended profile updates, social login, the notification settings
     * calls and the profile picture upload; like the user service, it is only read after
     * construction.
     */
    private final APIAuthService apiAuthService;

    /**
     * Constructor for the {@link UserRemoteDataStoreRxImpl} class. Initialize an instance of the
     * {@link UserRemoteDataStoreRxImpl} class with the specified {@link APIUserService} endpoint
     * and {@link APIAuthService} endpoint.
     *
     * @param apiUserService The {@link APIUserService} endpoint to connect to.
     * @param apiAuthService The {@link APIAuthService} endpoint to connect to.
     */
    UserRemoteDataStoreRxImpl(APIUserService apiUserService, APIAuthService apiAuthService) {
        // Both services are stored as given, with no check. A null service only shows up later, as
        // an exception when a subscriber triggers a request, and Flowable.create routes an
        // exception thrown from subscribe into onError.
        this.apiUserService = apiUserService;
        this.apiAuthService = apiAuthService;
    }

    /**
     * Fetches the favourite workspaces and emits them as a single list before completing. The list
     * is passed straight from the callback, so an empty server result reaches subscribers as an
     * empty list rather than as no item at all.
     */
    @NonNull
    @Override
    public Flowable<List<Workspace>> favoriteWorkspaces() {
        // BUFFER lets the one list wait until the subscriber requests it, so a consumer that has
        // not yet called request does not cause a missing-backpressure error.
        return Flowable.create(new FlowableOnSubscribe<List<Workspace>>() {

            @Override
            public void subscribe(final FlowableEmitter<List<Workspace>> emitter) throws Exception {
                // A new listener is created for each subscription, so each listener is tied to
                // exactly one emitter and results cannot cross between streams.
                final APIUserService.APIUserService_GetFavouriteWorkspace listener =
                        new APIUserService.APIUserService_GetFavouriteWorkspace() {

                    @Override
                    public void apiUserService_GetFavouriteWorkspaceSuccess(ArrayList<Workspace> favouriteWorkspaces) {
                        // If the subscriber disposed of the stream while the request was in
                        // flight, the response is dropped here. Only its result is discarded;
                        // nothing here cancels the request itself.
                        if (!emitter.isCancelled()) {
                            // onNext comes before onComplete so the subscriber receives the list;
                            // the reverse order would end the stream with no value.
                            emitter.onNext(favouriteWorkspaces);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void apiUserService_GetFavouriteWorkspaceFailed(int responseStatus, String message, String response) {
                        if (!emitter.isCancelled()) {
                            // The status code, message and raw response text are kept together, so
                            // subscribers can tell failures apart by inspecting the exception, for
                            // example a 401 from a 404.
                            emitter.onError(new VolleyNetworkException(responseStatus, message, response));
                            emitter.onComplete();
                        }
                    }
                };
                // The call is made last, after the listener exists, because the service answers
                // through that listener. subscribe then returns, and the result arrives later
                // through the callback.
                apiUserService.getFavouriteWorkspaces(listener);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Marks the workspace as a favourite and emits Boolean.TRUE once the server confirms. A
     * failure never surfaces as FALSE but through onError, so subscribers learn of failure from
     * the error path, not from the value.
     */
    @NonNull
    @Override
    public Flowable<Boolean> favoriteWorkspace(@NonNull final Workspace workspace) {
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> emitter) throws Exception {
                final APIUserService.APIUserService_AddFavouriteWorkspace listener =
                        new APIUserService.APIUserService_AddFavouriteWorkspace() {
                    @Override
                    public void apiUserService_AddFavouriteWorkspaceSuccess() {
                        if (!emitter.isCancelled()) {
                            emitter.onNext(Boolean.TRUE);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void apiUserService_AddFavouriteWorkspaceFailed(int responseStatus, String message, String response) {
                        if (!emitter.isCancelled()) {
                            emitter.onError(new VolleyNetworkException(responseStatus, message, response));
                            emitter.onComplete();
                        }
                    }
                };
                // Only the workspace id is sent. A null workspace throws inside subscribe, which
                // Flowable.create turns into an onError for that subscriber rather than an
                // exception at the call site; unfavoriteWorkspace behaves the same way.
                apiUserService.addFavouriteWorkspace(workspace.wsId, listener);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Reverses favoriteWorkspace for the given workspace with the same TRUE-or-error contract. Its
     * return value and parameter carry no nullness annotations, but the body still dereferences
     * the workspace.
     */
    @Override
    public Flowable<Boolean> unfavoriteWorkspace(final Workspace workspace) {
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> emitter) throws Exception {
                final APIUserService.APIUserService_DeleteFavouriteWorkspace listener =
                        new APIUserService.APIUserService_DeleteFavouriteWorkspace() {
                    @Override
                    public void apiUserService_DeleteFavouriteWorkspaceSuccess() {
                        if (!emitter.isCancelled()) {
                            emitter.onNext(Boolean.TRUE);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void apiUserService_DeleteFavouriteWorkspaceFailed(int responseStatus, String message, String response) {
                        if (!emitter.isCancelled()) {
                            emitter.onError(new VolleyNetworkException(responseStatus, message, response));
                            emitter.onComplete();
                        }
                    }
                };
                apiUserService.deleteFavouriteWorkspace(workspace.wsId, listener);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public Single<Boolean> updateDeviceInformation(DeviceInformation deviceInformation) {
        throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
    }


    @Override
    public Maybe<SurveyQuestion> obtainSurveyQuestion() {
        throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
    }

    @Override
    public Single<Boolean> answerSurveyQuestion(SurveyQuestion question, String answer,
                                                String comment, boolean isPublic) {
        throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
    }

    @NotNull
    @Override
    public Single<CheckIn> checkIn(int userId) {
        throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
    }

    @NotNull
    @Override
    public Single<CheckIn> checkOut(int userId) {
        throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
    }

    @NotNull
    @Override
    public Single<CheckIn> checkInStatus(int userId) {
        throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
    }

    @NotNull
    @Override
    public Single<List<TimelineItem>> timelineItems() {
        throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
    }

    @NotNull
    @Override
    public Single<UserNotification> getUserUpdates(@NotNull String since) {
        throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
    }

    @NotNull
    @Override
    public Single<Organization> getOrganization(@NotNull String subdomain) {
        throw new IllegalArgumentException("Not implemented. Refer to new UserAPI implementation.");
    }

    /**
     * Looks up the account status for an email and writes it into the caller's LoginUserStatus,
     * then emits that same instance. The passed object is changed in place, so callers holding a
     * reference see the new status even without consuming the emitted value.
     */
    @NotNull
    @Override
    public Flowable<LoginUserStatus> getUserStatusByEmail(@NonNull final LoginUserStatus loginUserStatus, @NotNull final String email) {
        return Flowable.create(new FlowableOnSubscribe<LoginUserStatus>() {
            @Override
            public void subscribe(final FlowableEmitter<LoginUserStatus> emitter) throws Exception {
                final APIUserService.APIUserService_GetUserStatusByEmail listener =
                        new APIUserService.APIUserService_GetUserStatusByEmail() {
                    @Override
                    public void apiUserService_GetUserStatusByEmailSuccess(UserStatus userStatus) {
                        if (!emitter.isCancelled()) {
                            // The status is stored before onNext, so the subscriber receives an
                            // object that already carries it.
                            loginUserStatus.setUserStatus(userStatus);
                            emitter.onNext(loginUserStatus);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void apiUserService_GetUserStatusByEmailFailed(int responseStatus, String message, String response) {
                        if (!emitter.isCancelled()) {
                            emitter.onError(new VolleyNetworkException(responseStatus, message, response));
                            emitter.onComplete();
                        }
                    }
                };
                apiUserService.getUserStatusByEmail(email, listener);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Searches users by email and attaches the first match to the caller's LoginUserStatus. It
     * emits that same instance whether or not a user was found.
     */
    @NotNull
    @Override
    public Flowable<LoginUserStatus> getUserByEmail(@NonNull final LoginUserStatus loginUserStatus, @NotNull final String email) {
        return Flowable.create(new FlowableOnSubscribe<LoginUserStatus>() {
            @Override
            public void subscribe(final FlowableEmitter<LoginUserStatus> emitter) throws Exception {
                final APIUserService.APIUserService_SearchUsers listener =
                        new APIUserService.APIUserService_SearchUsers() {

                    @Override
                    public void apiUserService_SearchUsersSuccess(ArrayList<User> users) {
                        if (!emitter.isCancelled()) {
                            // An empty search leaves the LoginUserStatus untouched and still emits
                            // it, so subscribers must check its user themselves. With three
                            // matches, for example, only the one at index 0 is used and the other
                            // two are discarded.
                            if (users.size() > 0) {
                                User user = users.get(0);
                                // The queried email is written onto the chosen user, replacing
                                // whatever email the search response carried, so later steps see
                                // the address that was searched for.
                                user.email = email;
                                loginUserStatus.setUser(user);
                            }
                            emitter.onNext(loginUserStatus);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void apiUserService_SearchUsersFailed(int responseStatus, String message, String response) {
                        if (!emitter.isCancelled()) {
                            emitter.onError(new VolleyNetworkException(responseStatus, message, response));
                            emitter.onComplete();
                        }
                    }
                };
                apiUserService.searchUserByEmail(email, listener);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Fetches the public detail record for a user id and emits it once. The listener used is the
     * user service's invoice-detail callback, whose success hands over a UserDetail directly.
     */
    @NotNull
    @Override
    public Flowable<UserDetail> getUserDetail(@NonNull final int userId) {
        return Flowable.create(new FlowableOnSubscribe<UserDetail>() {
            @Override
            public void subscribe(final FlowableEmitter<UserDetail> emitter) throws Exception {
                final APIUserService.APIUserService_GetPublicUserInvoiceDetail listener =
                        new APIUserService.APIUserService_GetPublicUserInvoiceDetail() {
                    @Override
                    public void apiUserService_GetPublicUserInvoiceDetailSuccess(UserDetail userDetail) {
                        if (!emitter.isCancelled()) {
                            emitter.onNext(userDetail);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void apiUserService_GetPublicUserInvoiceDetailFailed(int responseStatus, String message, String response) {
                        if (!emitter.isCancelled()) {
                            emitter.onError(new VolleyNetworkException(responseStatus, message, response));
                            emitter.onComplete();
                        }
                    }
                };
                apiUserService.getPublicUserDetail(userId, listener);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Sends the six profile strings to the auth service in the order firstname, lastname, city,
     * phone, company, title, and emits true on success. That order must match the service's
     * parameter order, because all six are plain strings and the compiler would not catch a swap.
     */
    @NotNull
    @Override
    public Flowable<Boolean> updateUserInfo(@NonNull final String firstname, @NonNull final String lastname,
                                            @NonNull final String city, @NonNull final String phone,
                                            @NonNull final String company, @NonNull final String title) {
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> emitter) throws Exception {
                final APIAuthService.APIAuthService_UpdateUserInfo listener =
                        new APIAuthService.APIAuthService_UpdateUserInfo() {
                    @Override
                    public void apiAuthService_UpdateUserInfoSuccess() {
                        if (!emitter.isCancelled()) {
                            emitter.onNext(true);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void apiAuthService_UpdateUserInfoFailed(int responseStatus, String message, String response) {
                        if (!emitter.isCancelled()) {
                            emitter.onError(new VolleyNetworkException(responseStatus, message, response));
                            emitter.onComplete();
                        }
                    }
                };
                apiAuthService.updateUserInfo(firstname, lastname, city, phone, company, title, listener);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Performs a social login with the given provider info and emits the User that the auth
     * service returns. Here the parameter named loginUserStatus is a SocialLoginUserInfo, not a
     * LoginUserStatus.
     */
    @NotNull
    @Override
    public Flowable<User> loginWithSocial(final SocialLoginUserInfo loginUserStatus) {
        return Flowable.create(new FlowableOnSubscribe<User>() {
            @Override
            public void subscribe(final FlowableEmitter<User> emitter) throws Exception {
               final APIAuthService.APIAuthService_Login listener =
                       new APIAuthService.APIAuthService_Login() {
                   @Override
                   public void apiAuthService_LoginSuccess(User user) {
                       if (!emitter.isCancelled()) {
                           emitter.onNext(user);
                           emitter.onComplete();
                       }
                   }

                   @Override
                   public void apiAuthService_LoginFailed(int responseStatus, String message, String response) {
                       if (!emitter.isCancelled()) {
                           emitter.onError(new VolleyNetworkException(responseStatus, message, response));
                           emitter.onComplete();
                       }
                   }
               };
               apiAuthService.loginWithSocial(loginUserStatus, listener);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Sets one notification type to the given status and emits the integer key handed back by the
     * success callback.
     */
    @NotNull
    @Override
    public Flowable<Integer> updateNotificationSettings(final int notificationTypeId, @NotNull final NotificationSettingItem.NotificationStatus status) {
        return Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final FlowableEmitter<Integer> emitter) throws Exception {
                final APIAuthService.APIAuthService_SetNotificationSetting listener =  new APIAuthService.APIAuthService_SetNotificationSetting() {
                    @Override
                    public void apiAuthService_SetNotificationSettingSuccess(int key) {
                        if (!emitter.isCancelled()) {
                            emitter.onNext(key);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void apiAuthService_SetNotificationSettingFailed(int notificationStatusId, int responseStatus, String message, String response) {
                        if (!emitter.isCancelled()) {
                            emitter.onError(new VolleyNetworkException(responseStatus, message, response));
                            emitter.onComplete();
                        }
                    }
                };
                apiAuthService.setNotificationSettings(notificationTypeId, status, listener);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Retrieves the whole notification settings object in one request and emits it as the stream's
     * only item.
     */
    @NotNull
    @Override
    public Flowable<NotificationSettings> getNotificationSettings() {
        return Flowable.create(new FlowableOnSubscribe<NotificationSettings>() {
            @Override
            public void subscribe(final FlowableEmitter<NotificationSettings> emitter) throws Exception {
                final APIAuthService.APIAuthService_GetNotificationSettings listener = new APIAuthService.APIAuthService_GetNotificationSettings() {
                    @Override
                    public void apiAuthService_GetNotificationSettingsSuccess(NotificationSettings notificationSettings) {
                        if (!emitter.isCancelled()) {
                            emitter.onNext(notificationSettings);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void apiAuthService_GetNotificationSettingsFailed(int responseStatus, String message, String response) {
                        if (!emitter.isCancelled()) {
                            emitter.onError(new VolleyNetworkException(responseStatus, message, response));
                            emitter.onComplete();
                        }
                    }
                };
                apiAuthService.getNotificationSettings(listener);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Submits the given UserDetail to the auth service as the extended profile and emits true once
     * the service reports success.
     */
    @NotNull
    @Override
    public Flowable<Boolean> updateExtendedUserProfile(final UserDetail userDetail) {
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> emitter) throws Exception {
                final APIAuthService.APIAuthService_UpdateExtendedProfile listener =
                        new APIAuthService.APIAuthService_UpdateExtendedProfile() {
                    @Override
                    public void apiAuthService_UpdateExtendedProfileSuccess() {
                        if (!emitter.isCancelled()) {
                            emitter.onNext(true);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void apiAuthService_UpdateExtendedProfileFailed(int responseStatus, String message, String response) {
                        if (!emitter.isCancelled()) {
                            emitter.onError(new VolleyNetworkException(responseStatus, message, response));
                            emitter.onComplete();
                        }
                    }
                };
                apiAuthService.updateExtendedUserProfile(userDetail, listener);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Forwards the member id and three integer flags, in the order memberStatus,
     * anonymousTracking, listOnDirectory, and emits the Member object that the success callback
     * delivers.
     */
    @NotNull
    @Override
    public Flowable<Member> updateMember(final int memberId, final int memberStatus,
                                         final int anonymousTracking, final int listOnDirectory) {
        return Flowable.create(new FlowableOnSubscribe<Member>() {
            @Override
            public void subscribe(final FlowableEmitter<Member> emitter) throws Exception {
                final APIUserService.APIUserService_UpdateMember listener =
                        new APIUserService.APIUserService_UpdateMember() {
                    @Override
                    public void apiUserService_UpdateMemberSuccess(Member member) {
                        if (!emitter.isCancelled()) {
                            emitter.onNext(member);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void apiUserService_UpdateMemberFailed(int responseStatus, String message, String response) {
                        if (!emitter.isCancelled()) {
                            emitter.onError(new VolleyNetworkException(responseStatus, message, response));
                            emitter.onComplete();
                        }
                    }
                };
                apiUserService.updateMember(memberId, memberStatus, anonymousTracking, listOnDirectory, listener);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Uploads the given bitmap as the profile picture through the auth service and emits true once
     * the upload succeeds. The bitmap is captured when setProfilePic is called but only read when
     * a subscriber triggers the upload, so recycling it in between would break the upload.
     */
    @NonNull
    @Override
    public Flowable<Boolean> setProfilePic(final Bitmap createdBitmap) {
        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> emitter) throws Exception {
                final APIAuthService.APIAuthService_SetProfilePic listener = new APIAuthService.APIAuthService_SetProfilePic() {
                    @Override
                    public void apiAuthService_SetProfilePicSuccess() {
                        if (!emitter.isCancelled()) {
                            emitter.onNext(true);
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void apiAuthService_SetProfilePicFailed(int responseStatus, String message, String response) {
                        if (!emitter.isCancelled()) {
                            emitter.onError(new VolleyNetworkException(responseStatus, message, response));
                            emitter.onComplete();
                        }
                    }
                };
                apiAuthService.setProfilePic(createdBitmap, listener);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @NotNull
    @Override
    public Single<Boolean> getMemberExistsByEmail(int optixId, @NotNull String email) {
        return null;
    }

    @NotNull
    @Override
    public Flowable<Member> getMember(int memberId, boolean getFull) {
        return null;
    }

    @NotNull
    @Override
    public Single<Boolean> setCustomProperties(int objectType, int objectId, ArrayList<Integer> objKeys, ArrayList<String> objVals) {
        return null;
    }

    @NotNull
    @Override
    public Single<List<CustomProperty>> getCustomProperties(int pageNumber, @NotNull String objectId, int objectType, boolean isPublished, @Nullable Boolean readOnly) {
        return null;
    }

    @NotNull
    @Override
    public Single<Optional<List<CustomPropertySimple>>> getSimpleCustomProperties(int pageNumber, @NotNull String objectId, int objectType, boolean isPublished) {
        return null;
    }

    @NotNull
    @Override
    public Single<List<Skill>> searchUserSkills(@NotNull String query, boolean userTypedQueryExists) {
        return null;
    }

}
