/*
 * Reports app usage to Firebase Analytics and Crashlytics Answers, and can record screens with
 * Appsee. The init block reads the app name and sets the tracking and recording flags once. Each
 * method checks a flag first, then sends the same screen, sign-up, login or custom event to both
 * Answers and Firebase.
 */
package prilatia.net.optixapp.utilities.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.annotation.IdRes

import com.appsee.Appsee
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.crashlytics.android.answers.CustomEvent
import com.crashlytics.android.answers.LoginEvent
import com.crashlytics.android.answers.SignUpEvent
import com.google.firebase.analytics.FirebaseAnalytics

import prilatia.net.optixapp.R
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.utilities.SingletonHolder

/**
 * Provides analytics related methods like tracking screen views, events and screen viewing behavior.
 */
class Analytics private constructor(context: Context) {
  private val appName: String
  /**
   * Set to true in init, so the early returns below never fire. It also turns on Firebase
   * collection and feeds the screen recording flag.
   */
  private val isTrackingEnabled: Boolean
  private val isScreenRecordingEnabled: Boolean
  private val firebaseAnalytics: FirebaseAnalytics

  init {
    appName = context.getString(R.string.app_name)
    firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    isTrackingEnabled = true

    // Every Firebase event from this app is tagged with the app name under the venue_name user
    // property.
    firebaseAnalytics.setUserProperty("venue_name", appName)
    firebaseAnalytics.setAnalyticsCollectionEnabled(isTrackingEnabled)

    // Screen recording only for QA application ids with tracking enabled
    isScreenRecordingEnabled = isTrackingEnabled && context.packageName.endsWith("qa")
  }

  /**
   * Callers get instances through Analytics.getInstance(context), which this companion inherits
   * from SingletonHolder by passing it the private constructor.
   */
  companion object : SingletonHolder<Analytics, Context>(::Analytics)

  /**
   * Runs only when recording is enabled. The user id is attached only when the user is logged in,
   * and each given view id is marked as sensitive; with no ids, nothing is marked.
   */
  fun startScreenRecording(activity: Activity, @IdRes vararg sensitiveViewIds: Int) {
    if (isScreenRecordingEnabled.not()) return
    Appsee.start(activity.getString(R.string.appsee_key))
    if (APIAuthService.isLoggedIn(activity)) {
      Appsee.setUserId("${APIAuthService.getUserId(activity)}")
    }
    Appsee.setLocationDescription(activity.getString(R.string.app_name))
    for (resId in sensitiveViewIds) {
      Appsee.markViewAsSensitiveById(resId)
    }
  }

  fun trackScreen(activity: Activity, screen: Screen) {
    if (isTrackingEnabled.not()) return

    // An empty title falls back to the fallback name, so title "" with fallback "Room Details"
    // reports "Room Details". Firebase also receives the fallback as the screen class.
    val screenName =
        if (screen.title.isNotEmpty()) screen.title else screen.fallback
    Crashlytics.setString("last_visited_screen", screenName)
    Answers.getInstance().logContentView(ContentViewEvent().putContentName(screenName))
    firebaseAnalytics.setCurrentScreen(activity, screenName, screen.fallback)
  }

  fun trackSignup(method: String) {
    if (isTrackingEnabled.not()) return

    val answers = Answers.getInstance()
    answers.logSignUp(
        SignUpEvent()
            .putMethod(method)
            .putSuccess(true)
            .putCustomAttribute("venue", appName))

    val params = Bundle()
    params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, method)
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params)
  }

  fun trackLogin(method: String) {
    if (isTrackingEnabled.not()) return

    val answers = Answers.getInstance()
    answers.logLogin(LoginEvent().putMethod(method).putSuccess(true).putCustomAttribute("venue",
        appName))

    val params = Bundle()
    params.putString("login_method", method)
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params)
  }

  fun trackEvent(name: String) {
    trackEvent(name, null)
  }

  fun trackEvent(name: String, params: Map<String, String>?) {
    if (isTrackingEnabled.not()) return

    val bundle: Bundle?
    val customEvent = CustomEvent(name)
    // With null params, Answers gets a CustomEvent with no attributes and Firebase gets a null
    // bundle. Otherwise every key-value pair goes to both.
    if (params != null) {
      bundle = Bundle()
      for ((key, value) in params) {
        bundle.putString(key, value)
        customEvent.putCustomAttribute(key, value)
      }
    } else {
      bundle = null
    }

    Answers.getInstance().logCustom(customEvent)
    firebaseAnalytics.logEvent(name, bundle)
  }

}
