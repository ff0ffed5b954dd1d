/*
 * Keeps the simple class names of activities that are currently resumed, so other code can ask how
 * many are in the foreground or whether a given one is. Names are added on resume and removed on
 * pause, and the other callbacks do nothing.
 */
package prilatia.net.optixapp.utilities

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityLifecycleDelegate : Application.ActivityLifecycleCallbacks{

    /**
     * This can hold duplicates when two instances of one class are resumed, and each pause removes
     * one entry.
     */
    private val currentActivities = ArrayList<String>()

    override fun onActivityPaused(activity: Activity) {
        activity?.javaClass?.simpleName?.let { currentActivities.remove(it) }
    }

    override fun onActivityResumed(activity: Activity) {
        activity?.javaClass?.simpleName?.let { currentActivities.add(it) }
    }

    val runningActivitiesCount : Int get() = currentActivities.size

    fun isActivityRunning(classSimpleName: String) = currentActivities.contains(classSimpleName)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {/* NO-OP */}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {/* NO-OP */}

    override fun onActivityStarted(activity: Activity) {/* NO-OP */}

    override fun onActivityDestroyed(activity: Activity) {/* NO-OP */}

    override fun onActivityStopped(activity: Activity) {/* NO-OP */}

}
