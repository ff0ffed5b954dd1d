/*
 * Sets up the process at startup: it builds the Dagger component and injects this object's Picasso
 * and ImageLoader, initializes the Facebook SDK, tracks activity lifecycles and plants Timber
 * logging trees. onCreate fixes the order, so injection and local log storage setup come before
 * any tree is planted. The Sematext tree is added only when the stored consent flag is set. Static
 * helpers let fragments, activities and other contexts reach the one component through the
 * application context.
 */
package prilatia.net.optixapp;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.stetho.Stetho;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import javax.inject.Inject;

import prilatia.net.optixapp.injector.AppComponent;
import prilatia.net.optixapp.injector.AppModule;
import prilatia.net.optixapp.injector.DaggerAppComponent;
import prilatia.net.optixapp.injector.NetworkModule;
import prilatia.net.optixapp.injector.PersistenceModule;
import prilatia.net.optixapp.logging.AppFileLoggingTree;
import prilatia.net.optixapp.logging.CrashlyticsTree;
import prilatia.net.optixapp.logging.LoggerFactory;
import prilatia.net.optixapp.logging.SematextLoggingTree;
import prilatia.net.optixapp.social.SocialHelper;
import prilatia.net.optixapp.utilities.ActivityLifecycleDelegate;
import prilatia.net.optixapp.utilities.ImageLoader;
import prilatia.net.optixapp.utilities.PersistenceUtil;

import timber.log.Timber;

public class PrilatiaApplication extends MultiDexApplication{
    private SocialHelper socialHelper;
    private final ActivityLifecycleDelegate lifecycleDelegate = new ActivityLifecycleDelegate();

    @Inject Picasso picasso;
    @Inject ImageLoader imageLoader;

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        // Create the Dagger component
        appComponent = createAppComponent();
        // Injection must follow right after the component is built, since picasso and imageLoader
        // stay null until then and getImageLoader() returns the field as is.
        appComponent.inject(this);

        LoggerFactory.setupLocalStorage(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        socialHelper = new SocialHelper(this);

        // Registering in onCreate, before any activity starts, lets the delegate see the activity
        // callbacks that isActivityRunning relies on.
        registerActivityLifecycleCallbacks(lifecycleDelegate);
        enableLogging();
    }

    private AppComponent createAppComponent() {
        return DaggerAppComponent.builder()
                .appModule(new AppModule(PrilatiaApplication.this))
                .persistenceModule(new PersistenceModule())
                .networkModule(new NetworkModule())
                .build();
    }

    private void enableLogging() {
        enableDebugLogging();
        enableProductionLogging();

        // The Sematext tree is planted only when the user's sharing consent has been stored;
        // otherwise only the debug, file and Crashlytics trees receive log calls.
        if(PersistenceUtil.getAcceptedSharingBeaconData(this)) enableSematextLogging();
    }

    private void enableDebugLogging(){
        // Planted unconditionally, so debug and file logging run in every build.
        Timber.plant(new Timber.DebugTree());
        Timber.plant(AppFileLoggingTree.create(this));
    }

    /**
     * Removes every planted SematextLoggingTree, so later log calls stop reaching it; other trees
     * stay planted.
     */
    public void disableSematextLogging() {
        for(Timber.Tree tree : Timber.forest()) {
            if(tree instanceof SematextLoggingTree) {
                Timber.uproot(tree);
            }
        }
    }

    public void enableSematextLogging() {
        // Uprooting first keeps at most one Sematext tree planted, so calling this twice does not
        // send each log line twice.
        disableSematextLogging();
        Timber.plant(SematextLoggingTree.create(this));
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    private void enableStrictPolicy() {
    }

    private void enableProductionLogging() {
        // Fabric is started with both kits before the custom keys below are set and before
        // CrashlyticsTree is planted.
        Fabric.with(new Fabric.Builder(this).kits(new Crashlytics(), new Answers())
                .appIdentifier(getFabricAppId()).build());

        // These custom keys are attached to the crash reports Crashlytics sends.
        Crashlytics.setString("git_sha", "f25dc1894");
        Crashlytics.setInt("venue_id", 20516);
        Crashlytics.setString("app_name", getString(R.string.app_name));
        Timber.plant(new CrashlyticsTree());
    }

    private String getFabricAppId() {
        if (!"prilatia.net.optixapp.qa".equals("prilatia.net.optixapp.workup")
                && !"prilatia.net.optixapp.demo".equals("prilatia.net.optixapp.workup")) {
            return "prilatia.net.optixapp.analytics";
        } else {
            return "prilatia.net.optixapp.workup";
        }
    }

    private void enableStethoTools() {
        Stetho.initializeWithDefaults(this);
    }


    public static AppComponent appComponent(Fragment fragment) {
        // A fragment has no activity before it is attached or after it is detached, so injection
        // from a fragment must wait until it is attached.
        if (fragment.getActivity() == null) {
            throw new IllegalStateException("You must inject when parent activity is ready");
        }
        return appComponent(fragment.getActivity());
    }

    public static AppComponent appComponent(Context context) {
        // The cast fails unless the process application is a PrilatiaApplication. The result is
        // null if called before onCreate.
        return ((PrilatiaApplication) context.getApplicationContext()).appComponent;
    }

    public SocialHelper getSocialHelper() {
        return socialHelper;
    }

    public static PrilatiaApplication instance(Context context) {
        // Gives callers getSocialHelper, getImageLoader and isActivityRunning; the first two
        // return null until onCreate has set them.
        return (PrilatiaApplication) context.getApplicationContext();
    }

    public boolean isActivityRunning(String clsName) {
        return lifecycleDelegate.isActivityRunning(clsName);
    }
}
