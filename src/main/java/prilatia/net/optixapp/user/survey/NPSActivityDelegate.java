/*
 * Runs an activity's NPS survey flow for it. onAttach stores the activity, fills userRepository
 * through injection if it is not already set, and creates an NPSViewModel with this object as its
 * view, which starts fetching a question. When the view model delivers a question,
 * showNPSScoreDialog shows the score dialog. That dialog reports back through onAnswer or
 * onDismiss, and each of these sends the answer and records an "nps_score" analytics event. The
 * outcome comes back as a toast or an error dialog. onDetach must follow a matching onAttach,
 * because it uses the view model that onAttach created.
 */
package prilatia.net.optixapp.user.survey;

import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.analytics.Analytics;

/**
 * This is a helper class from which other classes in the view layer can
 * delegate some of their responsibilities.
 * <p>
 * This helper, manages an NPS score dialog posting the question and sending
 * response to the server.
 */
public final class NPSActivityDelegate implements NPSLifecycle.View, NPSDialogFragment.NPSScoreDialogInterface {

    /**
     * Package-visible so the members injector can assign it; onAttach injects only while it is
     * still null, so a repository set before attach is kept.
     */
    @Inject
    UserRepository userRepository;

    private NPSViewModel viewModel;
    /**
     * Set only between onAttach and onDetach; the dialog, toast, analytics and error methods all
     * read it and expect to run while attached.
     */
    private GenericActivity activity;


    public NPSActivityDelegate() {
        super();
    }

    public void onAttach(GenericActivity activity) {

        this.activity = activity;

        // Inject any of the fields with an @Inject annotation.
        if (userRepository == null) {
            PrilatiaApplication.appComponent(activity).inject(this);
        }

        // A fresh view model is made on each attach, so reattaching starts a new question fetch
        // through onViewAttached.
        viewModel = new NPSViewModel(userRepository);
        viewModel.onViewAttached(this);
    }

    public void onDetach() {
        // The view model's subscriptions are cleared before the activity reference is dropped, so
        // results still pending are not delivered to this delegate afterwards.
        viewModel.onViewDetached();
        activity = null;
    }

    @Override
    public void showNPSScoreDialog(SurveyQuestion question) {

        FragmentManager fm = activity.getSupportFragmentManager();
        // The tag lookup keeps a single dialog: a dialog the fragment manager restored, for
        // example after rotation, is not shown twice but only gets this delegate as its callback
        // again, because the fragment cleared its old callback in its own onDetach.
        NPSDialogFragment existing = (NPSDialogFragment) fm.findFragmentByTag("npsScore");
        if (existing == null) {

            NPSDialogFragment dialog = NPSDialogFragment.newInstance(question);
            dialog.setDialogInterface(this);
            dialog.show(fm, "npsScore");
        } else {
            existing.setDialogInterface(this);
        }

    }

    @Override
    public void onAnswer(NPSDialogFragment dialog, int answer, String feedback) {

        // The score is the 0–10 seek bar value turned into a decimal string, for example 7 becomes
        // "7", sent as an answer that is not declined.
        viewModel.answerSurveyQuestion(answer + "", feedback, false);

        Map<String, String> properties = new HashMap<>(1);
        properties.put("action", "answered");
        Analytics.Companion.getInstance(activity).trackEvent("nps_score", properties);
    }

    /**
     * The fragment calls this from onDestroy when it closes without an answer and not for a
     * configuration change; the answer is sent with an empty rating and empty feedback, flagged as
     * declined.
     */
    @Override
    public void onDismiss(NPSDialogFragment dialog) {

        // Answer "declined" to the survey question
        viewModel.answerSurveyQuestion("", "", true);

        Map<String, String> properties = new HashMap<>(1);
        properties.put("action", "declined");
        Analytics.Companion.getInstance(activity).trackEvent("nps_score", properties);
    }

    @Override
    public void surveyAnswered(String message) {

        Toast toast = Toast.makeText(activity, message,
                Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void showNPSError(Throwable throwable) {

        ApiErrorDialogButton dismissButton = new ApiErrorDialogButton(activity.getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {

            }
        });

        // These defaults apply to any throwable that is not a VolleyNetworkException; a network
        // exception replaces the code, the title and the message with its own code, message and
        // detail.
        int errorCode = 999;
        String errorTitle = "Error processing survey.";
        String errorMessage = throwable.getMessage();
        if (throwable instanceof VolleyNetworkException) {

            VolleyNetworkException networkException = (VolleyNetworkException) throwable;

            errorCode     = networkException.code;
            errorTitle    = networkException.message;
            errorMessage  = networkException.detail;
        }

        ApiErrorDialogUtil dialog = new ApiErrorDialogUtil(activity,
                errorCode,
                errorTitle,
                errorMessage,
                null,
                dismissButton,
                null,
                null);
    }

}
