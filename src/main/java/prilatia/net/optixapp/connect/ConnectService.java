/*
 * Runs a background sync for the connect feature as queued JobIntentService work: sync enqueues a
 * job, and onHandleWork injects the repository and then blocks on two refresh steps in turn.
 * Conversations are fetched only when the unread count is positive, and the member directory is
 * listed only when its stored count is zero. Any error in either step is swallowed, so the second
 * step still runs after the first one fails.
 */
package prilatia.net.optixapp.connect;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import javax.inject.Inject;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.connect.di.ConnectInjector;

public class ConnectService extends JobIntentService {

    /**
     * Every enqueueWork call for this service must use this same job id.
     */
    static final int JOB_ID = 1004;

    @Inject
    ConnectRepository connectRepository;
    
    
    public static void sync(Context ctx) {
        enqueueWork(ctx, ConnectService.class, JOB_ID, new Intent(ctx, ConnectService.class));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The repository field is filled at the start of each job, before either refresh step uses
        // it.
        ConnectInjector.inject(this);

        refreshConversations();
        refreshMembers();

    }

    private void refreshConversations() {
        try {
            int unreadCount = connectRepository.refreshUnreadMessageCount().blockingFirst();
            if (unreadCount > 0) {
                // update conversations
                connectRepository.chatConversationsRestObservable().blockingFirst();
            }
        } catch (Throwable ignored) {
        }
    }

    private void refreshMembers() {
        try {
            Integer count = connectRepository.getDirectoryMembersCount().blockingFirst();
            if (count == 0) {
                connectRepository.listMembers(true, true, java.util.Collections.<Integer>emptyList(), java.util.Collections.<String>emptyList()).blockingFirst();
            }
        } catch (Throwable ignored) {

        }
    }

}
