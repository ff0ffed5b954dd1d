package prilatia.net.optixapp.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.dataModels.DeviceInformation;
import prilatia.net.optixapp.user.UserRepository;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Inject
    UserRepository repository;

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must follow super.onCreate() and must finish before onTokenRefresh runs,
        // because sendRegistrationToServer uses repository.
        PrilatiaApplication.appComponent(this).inject(this);
    }

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token is only logged here. What gets sent is the DeviceInformation built from this
        // service.
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer();
    }

    private void sendRegistrationToServer() {
        // Both the success and the error consumer call stopSelf, so the service stops whatever the
        // update's outcome. Both run on the main thread.
        repository.updateDeviceInfo(new DeviceInformation(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceInformation>() {
                    @Override
                    public void accept(@NonNull DeviceInformation deviceInformation) throws Exception {
                        stopSelf();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        stopSelf();
                    }
                });
    }
}
