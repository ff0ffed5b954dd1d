/*
 * Adapts callback-based API services to RxJava Flowables for organizations, cards, teams, members,
 * plans, logos and admin rights. Each method that builds a Flowable follows one pattern:
 * Flowable.create makes an API callback, starts the call when subscribed, and on success emits one
 * value and completes. On failure it emits a VolleyNetworkException that carries the error code,
 * type and text. The streams are cold, so each subscription sends a new request and nothing is
 * sent before someone subscribes. Results that arrive after the subscriber cancelled are dropped,
 * though the request itself still runs.
 */
package prilatia.net.optixapp.teams;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import prilatia.net.optixapp.api.APIInvoicingService;
import prilatia.net.optixapp.api.APITeamService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.teams.model.Specialty;

final class TeamRemoteDataStoreRxImpl implements TeamRemoteDataStore {

    /**
     * Backs only getUserOrganizations.
     */
    private final APIUserService apiUserService;
    /**
     * Backs every team, member, plan, logo and admin call.
     */
    private final APITeamService apiTeamService;
    /**
     * Backs only getCardsForOrganization.
     */
    private final APIInvoicingService apiInvoiceService;

    /**
     * Only stores the three services and makes no calls, so nothing reaches the network until a
     * returned Flowable is subscribed.
     */
    TeamRemoteDataStoreRxImpl(APIUserService apiUserService,
                              APITeamService apiTeamService,
                              APIInvoicingService apiInvoiceService) {
        this.apiUserService = apiUserService;
        this.apiTeamService = apiTeamService;
        this.apiInvoiceService = apiInvoiceService;

    }

    /**
     * Emits one list of the user's organizations, then completes; onlyAdmin is forwarded
     * unchanged, so any filtering it implies happens in the user service.
     */
    @NonNull
    @Override
    public Flowable<List<Organization>> getUserOrganizations(final boolean onlyAdmin) {

        // BUFFER holds the single emitted list until the subscriber requests it, so a consumer
        // that has not requested yet does not cause a MissingBackpressureException.
        return Flowable.create(new FlowableOnSubscribe<List<Organization>>() {
            @Override
            public void subscribe(final FlowableEmitter<List<Organization>> e) throws Exception {

                APIUserService.APIUserService_GetUserOrganizations callback = new APIUserService.APIUserService_GetUserOrganizations() {
                    @Override
                    public void apiUserService_GetUserOrganizationsSuccess(ArrayList<Organization> organizations) {
                        // isCancelled turns true once the subscriber has cancelled; the result is
                        // then discarded instead of delivered.
                        if (!e.isCancelled()) {
                            // onComplete right after onNext makes the stream finite with exactly
                            // one item, so operators such as firstOrError or toList finish.
                            e.onNext(organizations);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void apiUserService_GetUserOrganizationsFailed(int errorCode, String errorType, String errorText) {
                        if (!e.isCancelled()) {
                            // Failures arrive as errors, never as an empty list, so subscribers
                            // must handle onError to see the code, type and text.
                            e.onError(new VolleyNetworkException(errorCode, errorType, errorText));
                            e.onComplete();
                        }
                    }
                };
                // Runs inside subscribe, so an exception thrown here is caught by Flowable.create
                // and delivered as onError.
                apiUserService.getUserOrganizations(onlyAdmin, callback);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Emits the payment methods of organizationId as one list; requestId, isPrimary and isTeam
     * from the invoicing callback are not exposed.
     */
    @NonNull
    @Override
    public Flowable<List<PaymentMethod>> getCardsForOrganization(final int organizationId) {

        return Flowable.create(new FlowableOnSubscribe<List<PaymentMethod>>() {
            @Override
            public void subscribe(final FlowableEmitter<List<PaymentMethod>> e) throws Exception {

                APIInvoicingService.APIInvoicingService_GetCards callback = new APIInvoicingService.APIInvoicingService_GetCards() {
                    @Override
                    public void apiInvoicingService_GetCardsSuccess(String requestId, boolean isPrimary, ArrayList<PaymentMethod> paymentMethods, boolean isTeam) {
                        if (!e.isCancelled()) {
                            e.onNext(paymentMethods);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void apiInvoicingService_GetCardsFailed(String requestId, int errorCode, String errorType, String errorText) {
                        if (!e.isCancelled()) {
                            // Uses the same failure mapping as getUserOrganizations; requestId is
                            // not kept in the exception.
                            e.onError(new VolleyNetworkException(errorCode, errorType, errorText));
                            e.onComplete();
                        }
                    }
                };
                apiInvoiceService.getCardsForOrganization(organizationId, callback);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Sends the team's editable fields in one update call and emits true when it succeeds.
     */
    @NonNull
    @Override
    public Flowable<Boolean> updateTeam(final Organization team) {

        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {

                APITeamService.APITeamService_updateTeam callback = new APITeamService.APITeamService_updateTeam() {
                    @Override
                    public void apiTeamService_updateTeamSuccess() {
                        if (!e.isCancelled()) {
                            // Success carries no data, so true is a fixed marker; a failed update
                            // arrives as an error, and this stream never emits false.
                            e.onNext(true);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void apiTeamService_updateTeamFailed(String requestId, int errorCode, String errorType, String errorText) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(errorCode, errorType, errorText));
                            e.onComplete();
                        }
                    }
                };
                // Team fields are read at subscription time, not when updateTeam was called, so
                // edits made to team in between are sent; a null team throws NullPointerException
                // here, which reaches the subscriber as onError.
                apiTeamService.updateTeam(team.organizationId, team.name, team.profile, team.address, team.address2, team.city, team.postcode, team.country, team.taxNumber, team.website, team.twitter, team.industry, team.specialties, team.headquarter, callback);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Emits true once the delete call succeeds; each subscription sends its own delete request.
     */
    @NonNull
    @Override
    public Flowable<Boolean> deleteTeam(final int organizationId) {

        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {

                APITeamService.APITeamService_deleteTeam callback = new APITeamService.APITeamService_deleteTeam() {
                    @Override
                    public void apiTeamService_deleteTeamSuccess() {
                        if (!e.isCancelled()) {
                            e.onNext(true);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void apiTeamService_deleteTeamFailed(String requestId, int errorCode, String errorType, String errorText) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(errorCode, errorType, errorText));
                            e.onComplete();
                        }
                    }
                };
                // The delete is only requested on subscription, so calling deleteTeam alone
                // deletes nothing.
                apiTeamService.deleteTeam(organizationId, callback);

            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Creates a team from name and supervisor and emits the Organization that the service returns.
     */
    @NonNull
    @Override
    public Flowable<Organization> addTeam(final String name, final User supervisor) {

        return Flowable.create(new FlowableOnSubscribe<Organization>() {
            @Override
            public void subscribe(final FlowableEmitter<Organization> e) throws Exception {

                APITeamService.APITeamService_addTeam callback = new APITeamService.APITeamService_addTeam() {
                    @Override
                    public void apiTeamService_addTeamSuccess(Organization organization) {
                        if (!e.isCancelled()) {
                            // The emitted Organization comes from the service callback, not from
                            // the name argument.
                            e.onNext(organization);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void apiTeamService_addTeamFailed(String requestId, int errorCode, String errorType, String errorText) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(errorCode, errorType, errorText));
                            e.onComplete();
                        }
                    }
                };
                apiTeamService.addTeam(name, supervisor, callback);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Uploads createdBitmap as the logo of organizationId and emits the URL that the service
     * returns.
     */
    @NonNull
    @Override
    public Flowable<String> setTeamLogo(final int organizationId, final Bitmap createdBitmap) {

        return Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(final FlowableEmitter<String> e) throws Exception {

                APITeamService.APITeamService_setTeamLogo callback = new APITeamService.APITeamService_setTeamLogo() {
                    @Override
                    public void apiTeamService_setTeamLogoSuccess(String logoURL) {
                        if (!e.isCancelled()) {
                            e.onNext(logoURL);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void apiTeamService_setTeamLogoFailed(String requestId, int errorCode, String errorType, String errorText) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(errorCode, errorType, errorText));
                            e.onComplete();
                        }
                    }
                };
                // The bitmap is captured by reference and handed over only at subscription time,
                // so it must not be recycled before then.
                apiTeamService.setTeamLogo(organizationId, createdBitmap, callback);

            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Emits the member plans of organizationId as one list; the callback's responseId is dropped.
     */
    @NonNull
    @Override
    public Flowable<List<MemberPlan>> getTeamPlans(final int organizationId) {

        return Flowable.create(new FlowableOnSubscribe<List<MemberPlan>>() {
            @Override
            public void subscribe(final FlowableEmitter<List<MemberPlan>> e) throws Exception {

                APITeamService.APITeamService_getTeamPlans callback = new APITeamService.APITeamService_getTeamPlans() {
                    @Override
                    public void APITeamService_getTeamPlansSuccess(String responseId, ArrayList<MemberPlan> memberPlans) {
                        if (!e.isCancelled()) {
                            e.onNext(memberPlans);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void APITeamService_getTeamPlansFailed(String requestId, int errorCode, String errorType, String errorText) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(errorCode, errorType, errorText));
                            e.onComplete();
                        }
                    }
                };
                apiTeamService.getTeamPlans(organizationId, callback);

            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Emits every member of organizationId as one list, not one item per member, then completes.
     */
    @NonNull
    @Override
    public Flowable<List<User>> getTeamMember(final int organizationId) {

        return Flowable.create(new FlowableOnSubscribe<List<User>>() {
            @Override
            public void subscribe(final FlowableEmitter<List<User>> e) throws Exception {


                APITeamService.APITeamService_getTeamMember callback = new APITeamService.APITeamService_getTeamMember() {
                    @Override
                    public void apiTeamService_getTeamMemberSuccess(String responseId, ArrayList<User> members) {
                        if (!e.isCancelled()) {
                            e.onNext(members);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void apiTeamService_getTeamMemberFailed(String requestId, int errorCode, String errorType, String errorText) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(errorCode, errorType, errorText));
                            e.onComplete();
                        }
                    }
                };
                apiTeamService.getTeamMember(organizationId, callback);

            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Adds all newParticipants to organizationId in one service call; true means that call
     * succeeded, and there is no result for each participant.
     */
    @NonNull
    @Override
    public Flowable<Boolean> addTeamMembers(final int organizationId, final ArrayList<Participant> newParticipants) {

        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {

                APITeamService.APITeamService_addTeamMember callback = new APITeamService.APITeamService_addTeamMember() {
                    @Override
                    public void apiTeamService_addTeamMemberSuccess() {
                        if (!e.isCancelled()) {
                            e.onNext(true);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void apiTeamService_addTeamMemberFailed(String requestId, int errorCode, String errorType, String errorText) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(errorCode, errorType, errorText));
                            e.onComplete();
                        }
                    }
                };
                // The list object is handed over at subscription time, so participants added to
                // newParticipants before subscribing are sent too.
                apiTeamService.addTeamMember(organizationId, newParticipants, callback);

            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Removes the member identified by peopleId alone, with no organization id, unlike
     * setTeamAdmin and revokeTeamAdmin, and emits true on success.
     */
    @NonNull
    @Override
    public Flowable<Boolean> removeTeamMembers(final int peopleId) {

        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {

                APITeamService.APITeamService_removeTeamMember callback = new APITeamService.APITeamService_removeTeamMember() {
                    @Override
                    public void apiTeamService_removeTeamMemberSuccess(String responseId) {
                        if (!e.isCancelled()) {
                            e.onNext(true);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void apiTeamService_removeTeamMemberFailed(String requestId, int errorCode, String errorType, String errorText) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(errorCode, errorType, errorText));
                            e.onComplete();
                        }
                    }
                };
                apiTeamService.removeTeamMember(peopleId, callback);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Grants admin rights to peopleId within organizationId and emits true on success; responseId
     * is ignored.
     */
    @NonNull
    @Override
    public Flowable<Boolean> setTeamAdmin(final int organizationId, final int peopleId) {

        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {

                APITeamService.APITeamService_setTeamAdmin callback = new APITeamService.APITeamService_setTeamAdmin() {
                    @Override
                    public void APITeamService_setTeamAdminSuccess(String responseId) {
                        if (!e.isCancelled()) {
                            e.onNext(true);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void APITeamService_setTeamAdminFailed(String requestId, int errorCode, String errorType, String errorText) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(errorCode, errorType, errorText));
                            e.onComplete();
                        }
                    }
                };
                apiTeamService.setTeamAdmin(organizationId, peopleId, callback);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Revokes peopleId's admin rights in organizationId, in the same way as setTeamAdmin, with
     * failures again arriving as a VolleyNetworkException.
     */
    @NonNull
    @Override
    public Flowable<Boolean> revokeTeamAdmin(final int organizationId, final int peopleId) {

        return Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final FlowableEmitter<Boolean> e) throws Exception {

                APITeamService.APITeamService_revokeTeamAdmin callback = new APITeamService.APITeamService_revokeTeamAdmin() {
                    @Override
                    public void APITeamService_revokeTeamAdminSuccess(String responseId) {
                        if (!e.isCancelled()) {
                            e.onNext(true);
                            e.onComplete();
                        }
                    }

                    @Override
                    public void APITeamService_revokeTeamAdminFailed(String requestId, int errorCode, String errorType, String errorText) {
                        if (!e.isCancelled()) {
                            e.onError(new VolleyNetworkException(errorCode, errorType, errorText));
                            e.onComplete();
                        }
                    }
                };
                apiTeamService.revokeTeamAdmin(organizationId, peopleId, callback);
            }
        }, BackpressureStrategy.BUFFER);
    }

    @NotNull
    @Override
    public Single<Organization> getTeamDetail(int organizationId) {
        return null;
    }

    @NotNull
    @Override
    public Single<List<Organization>> getTeamDirectory() {
        return null;
    }

    @NotNull
    @Override
    public Single<List<Specialty>> searchTeamSpecialities(@NotNull String search) {
        return null;
    }

    @NotNull
    @Override
    public Single<Boolean> updateTeamMembership(int organizationId, boolean isMember) {
        return null;
    }
}
