// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers, not served by the
// registry): only the members the app calls. Events are written to the Android log.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Writes each event only to the Android debug log, unlike Answers, which reports events to its
 * analytics backend.
 */
public class Answers extends Kit {

    private static final String TAG = "Answers";

    private static volatile Answers instance;

    public Answers() {
        synchronized (Answers.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    public static Answers getInstance() {
        if (instance == null) {
            new Answers();
        }
        return instance;
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:answers";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    public void logContentView(ContentViewEvent event) {
        log(event);
    }

    public void logSignUp(SignUpEvent event) {
        log(event);
    }

    public void logLogin(LoginEvent event) {
        log(event);
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    private void log(AnswersEvent<?> event) {
        Log.d(TAG, event.toString());
    }
}
