package prilatia.net.optixapp.user.survey;

import prilatia.net.optixapp.utilities.Lifecycle;

/**
 * Contract between the survey dialog host and its view model.
 */
interface NPSLifecycle {

    interface View extends Lifecycle.View {
        // Display dialog with survey question to user
        void showNPSScoreDialog(SurveyQuestion question);

        // Show notification when answer has been sent to server
        void surveyAnswered(String message);

        // Show error
        void showNPSError(Throwable throwable);
    }

    interface ViewModel extends Lifecycle.ViewModel {

        void obtainSurveyQuestion();

        /**
         * rating is the score as text; the delegate sends empty rating and feedback when declined
         * is true.
         */
        void answerSurveyQuestion(String rating, String feedback, boolean declined);
    }
}
