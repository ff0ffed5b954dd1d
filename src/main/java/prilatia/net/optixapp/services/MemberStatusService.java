/*
 * Makes sure the signed-in member ends up with active status, then saves a flag so that start no
 * longer launches the service. Each start fetches the member. A leading or pending member is
 * updated to active, an active member completes at once, and any other status stops the service. A
 * failed fetch or update is retried at once, sharing one counter. Completion saves the flag, shows
 * a welcome toast when a venue is loaded, and stops the service.
 */
package prilatia.net.optixapp.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.Member;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.PersistenceUtil;

import timber.log.Timber;

@Deprecated
public class MemberStatusService extends Service implements APIUserService.APIUserService_UpdateMember, APIUserService.APIUserService_GetMember {

    private APIUserService apiUserService;

    /**
     * Shared by fetch and update failures; it is reset when a leading or pending member is fetched
     * and when the service gives up.
     */
    int updateFailedCounter = 0;

    public static void start(Context context) {
        // Once the flag is saved, later calls do nothing.
        if (!PersistenceUtil.getUpdatedMemberStatus(context)) {
            Intent service = new Intent(context, MemberStatusService.class);
            context.startService(service);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        throw new IllegalStateException("No binding for this service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        apiUserService = new APIUserService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command starts a new fetch and leaves the failure counter as it was.
        getMemberStatus();
        return super.onStartCommand(intent, flags, startId);
    }

    private void getMemberStatus() {
        apiUserService.getMember(this);
    }

    private void updateMemberStatus(int status) {
        User user = APIAuthService.getAuthenticatedUser(this);

        // With no authenticated user the service stops without saving the flag.
        if (user == null) {
            stopSelf();
        } else {
            apiUserService.updateMember(user.memberId, status, -1, -1, this);
        }
    }

    private void showWelcomeText() {
        String text = this.getString(R.string.MemberStatus_welcome_message);

        // The toast is only shown when the static venue is loaded; otherwise the welcome text is
        // built but never displayed.
        if (APIVenueService.venue != null) {
            text += " " + APIVenueService.venue.name + "!";
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    private void completeUpdate() {
        PersistenceUtil.updatedMemberStatus(getApplicationContext());
        showWelcomeText();
        stopSelf();
    }

    @Override
    public void apiUserService_GetMemberSuccess(Member member) {
        Timber.i("Member status received " + member.status);

        // A leading or pending member is promoted to active. An active member only completes. Any
        // other status stops the service without saving the flag.
        if (member.status == Member.LEADING_MEMBER || member.status == Member.PENDING_MEMBER) {
            updateFailedCounter = 0;
            updateMemberStatus(Member.ACTIVE_MEMBER);

        } else if (member.status == Member.ACTIVE_MEMBER) {
            completeUpdate();
        } else {
            stopSelf();
        }
    }

    @Override
    public void apiUserService_GetMemberFailed(int errorCode, String message1, String message2) {
        Timber.i("Member status fail to receive");

        // Example: from 0, failures 1 to 10 each increment the counter and retry, and the 11th
        // failure, seeing 10, gives up and shows the error toast.
        if (updateFailedCounter >= 10) {
            updateFailedCounter = 0;
            stopSelf();
            Toast.makeText(getApplicationContext(), getString(R.string.MemberStatus_error_message), Toast.LENGTH_LONG).show();
        } else {
            updateFailedCounter++;
            getMemberStatus();
        }
    }

    @Override
    public void apiUserService_UpdateMemberSuccess(Member member) {
        Timber.i("Member status updated");
        completeUpdate();
    }

    @Override
    public void apiUserService_UpdateMemberFailed(int errorCode, String message1, String message2) {
        Timber.i("Member status update failed");

        // Each retry goes back through updateMemberStatus, which reads the authenticated user
        // again and stops the service if there is none.
        if (updateFailedCounter >= 10) {
            updateFailedCounter = 0;
            stopSelf();
            Toast.makeText(getApplicationContext(), getString(R.string.MemberStatus_error_message), Toast.LENGTH_LONG).show();
        } else {
            updateFailedCounter++;
            updateMemberStatus(Member.ACTIVE_MEMBER);
        }
    }
}
