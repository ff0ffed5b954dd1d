package prilatia.net.optixapp.user.survey;

import android.support.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.Lifecycle;

import timber.log.Timber;

/**
 * Implementation of our NPSLifecycle.ViewModel.
 * This is a very simple NPSLifecycle.ViewModel that obtains and answer survey questions.
 */

final class NPSViewModel implements NPSLifecycle.ViewModel {

    private NPSLifecycle.View view;

    /**
     * Holds every request so onViewDetached can cancel them all at once.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    private SurveyQuestion surveyQuestion;

    final private UserRepository userRepository;

    NPSViewModel(final UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View view) {
        // The cast fails if the view does not implement NPSLifecycle.View.
        this.view = (NPSLifecycle.View)view;

        // start initial possible event in our event chain.
        obtainSurveyQuestion();
    }

    @Override
    public void onViewDetached() {

        // clear() cancels pending requests but leaves the container usable, so a later attach can
        // add new ones.
        disposable.clear();
        view = null;
    }


    /**
     * Fetches the survey question and shows it to the view after a short delay.
     */
    @Override
    public void obtainSurveyQuestion() {

        // Request the survey question and display survey dialog.
        disposable.add(userRepository.obtainSurveyQuestion()
                .delay(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SurveyQuestion>() {
                    @Override
                    public void accept(@NonNull SurveyQuestion question) throws Exception {

                        surveyQuestion = question;
                        // Runs on the main thread after the one-second delay; view is set here
                        // because onViewDetached, on that thread too, clears the subscriptions
                        // before it nulls view.
                        view.showNPSScoreDialog(surveyQuestion);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                        // Log out exception for debugging
                        Timber.e(throwable);
                    }
                }));
    }


    /**
     *
     * Sends the answer for the given survey question.
     *
     */
    @Override
    public void answerSurveyQuestion(String rating, String feedback, final boolean declined) {

        // Answers can only be sent after a question was fetched, since the request needs it.
        if (surveyQuestion == null) {

            // Missing survey question
            return;
        }

        disposable.add(userRepository.answerSurveyQuestion(surveyQuestion, rating, feedback, declined)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean success) throws Exception {

                        // Only a real answer gets a thank-you message; a decline is only logged.
                        if (!declined) {
                            view.surveyAnswered("Thank you for answering!");
                        } else {
                            Timber.i("NPS dismissed");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                        // Show the error to the user
                        view.showNPSError(throwable);

                        // Log out exception for debugging
                        Timber.e(throwable);
                    }
                }));
    }

}
