/*
 * Forwards Timber log calls to Crashlytics: a throwable is reported as an exception, INFO and WARN
 * become log lines, ERROR and ASSERT become new exceptions wrapping the message, and other
 * priorities are dropped.
 */
package prilatia.net.optixapp.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

public class CrashlyticsTree extends Timber.Tree {
    @Override protected void log(int priority, String tag, String message, Throwable throwable) {

        if(throwable!=null) {Crashlytics.logException(throwable); return; }

        switch (priority){
            case Log.WARN:
            case Log.INFO: Crashlytics.log(priority, tag, message);
                break;
            case Log.ERROR:
            case Log.ASSERT: Crashlytics.logException(new Exception(message));
                break;
            default: break;
        }
    }
}
