/*
 * Two-step NPS dialog. The score step has a 0–10 segmented seek bar above a row of number labels,
 * and its OK button moves to a feedback step with a text field. The Done button there sends the
 * rating and text through onAnswer. The question travels in the argument bundle under "question",
 * so it survives recreation; newInstance is the way to build one. The answered flag and
 * dialogInterface decide in onDestroy whether closing counts as declining. Because onDetach clears
 * the callback, the host must call setDialogInterface again after recreation.
 */
package prilatia.net.optixapp.user.survey;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.widgets.SegmentedSeekBar;

public class NPSDialogFragment extends DialogFragment {

    /**
     * Read from the arguments in onCreate; if it is null, onCreateView dismisses the dialog and
     * leaves the views unset.
     */
    private SurveyQuestion question;

    private TextView npsTitle;

    private View scoreLayout;
    private View feedbackLayout;

    private Button cancelButton;
    private Button okButton;

    // Answers data
    private int rating = 0; // Initialize rating
    /**
     * Set true only by the Done click before dismiss, so onDestroy does not report a decline after
     * an answer; rating, beside it, holds the last seek bar progress.
     */
    private boolean answered = false;

    interface NPSScoreDialogInterface {

        void onAnswer(NPSDialogFragment dialog, int answer, String feedback);
        void onDismiss(NPSDialogFragment dialog);
    }

    /**
     * Set through setDialogInterface and cleared in onDetach; every use checks it for null first.
     */
    private NPSScoreDialogInterface dialogInterface;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; state
     * comes from the arguments instead.
     */
    public NPSDialogFragment() { super(); }

    /**
     * The question is stored as a Parcelable in the arguments, so it is available again after the
     * fragment is recreated.
     */
    public static NPSDialogFragment newInstance(SurveyQuestion question) {

        NPSDialogFragment fragment = new NPSDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("question", question);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog window exists by this point; the slide-up animation is skipped when there is
        // no window.
        if(getDialog().getWindow() != null) {
            // animate dialog - slide-up
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments, as set by newInstance; the question inside them may still be null,
        // and onCreateView handles that case.
        question = getArguments().getParcelable("question");
    }

    @Override
    public void onDetach() {

        // Drops the host callback so a detached fragment cannot call into it; the host attaches a
        // callback again through setDialogInterface.
        dialogInterface = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A Dismiss tap leaves answered false, so the host gets onDismiss (a decline). A rotation
        // makes isChangingConfigurations true, so nothing is reported. A Done tap sets answered
        // first, so nothing is reported either.
        if (!answered && dialogInterface != null
                && !(getActivity() != null && getActivity().isChangingConfigurations())) {

            // Dialog was dismissed by something else than the user answering it.
            dialogInterface.onDismiss(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Do not cancel on touch outside
        getDialog().setCanceledOnTouchOutside(false);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_nps_score_dialog, container, false);

        // Remove Title Bar
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Without a question, the inflated but unfilled view is returned; the show methods then
        // return early because their fields stay null.
        if (question == null) {
            // No question. Don't show this dialog.
            dismiss();
            return rootView;
        }

        npsTitle = rootView.findViewById(R.id.nps_title);

        // Layouts
        scoreLayout = rootView.findViewById(R.id.scoreContent);
        feedbackLayout = rootView.findViewById(R.id.feedbackContent);

        // Dismiss the dialog
        cancelButton = rootView.findViewById(R.id.dialogCancelButton);
        // OK stays disabled until the seek bar first changes, so a score must be picked before
        // moving on.
        okButton = rootView.findViewById(R.id.dialogOKButton);

        // Default state disabled until the user sets a score
        okButton.setEnabled(false);

        // Populate the score view by default
        showScoreContent(true);

        return rootView;
    }

    public void setDialogInterface(NPSScoreDialogInterface dialogInterface) {

        this.dialogInterface = dialogInterface;
    }

    //
    // Private
    //

    private void showFeedbackContent() {
        // Both show methods use this same guard; the fields are null when onCreateView returned
        // early for a missing question.
        if (question == null || scoreLayout == null || feedbackLayout == null || cancelButton == null || okButton == null || npsTitle == null) {
            // safety return
            return;
        }

        scoreLayout.setVisibility(View.GONE);
        feedbackLayout.setVisibility(View.VISIBLE);

        // Update the title with feedback title
        npsTitle.setText(question.getQuestion2());

        final EditText feedbackEdit = (EditText) feedbackLayout.findViewById(R.id.editTextView);

        // Listen to changes to text so that we update "done" button state
        feedbackEdit.addTextChangedListener(new OptixViewUtils.TextWatcherAdapter() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Done is enabled only while the feedback is non-empty; deleting the last
                // character disables it again.
                enableDoneButton(text.length() > 0);
            }
        });

        // Pop keboard
        feedbackEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(feedbackEdit, InputMethodManager.SHOW_IMPLICIT);

        // Change the button text to "Back".
        cancelButton.setText(R.string.NPSFragment_back);

        // Go back to the NPS score fragment
        final View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hide keyboard
                OptixViewUtils.closeKeyboard(getActivity(), feedbackEdit);

                // Show the NPS score content again
                showScoreContent(false);
            }
        };

        // Answer the NPS question at endpoint
        final View.OnClickListener doneClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Set before dismiss so onDestroy, which dismissal triggers, sees the dialog as
                // answered.
                answered = true;

                if (dialogInterface != null) {
                    // rating is the last seek bar progress; the feedback is non-empty because Done
                    // is enabled only while there is text.
                    dialogInterface.onAnswer(NPSDialogFragment.this, rating, feedbackEdit.getText().toString());
                }

                // Close the dialog
                dismiss();
            }
        };

        cancelButton.setOnClickListener(backClickListener);
        okButton.setOnClickListener(doneClickListener);

        // Text kept from an earlier visit to this step, after going Back, keeps Done enabled right
        // away.
        if (feedbackEdit.getText().length() > 0) {
            enableDoneButton(true);
        } else {
            enableDoneButton(false);
        }
    }

    /**
     * showNumbers is true only on the first call from onCreateView. Coming Back from feedback
     * passes false, which keeps the seek bar and its listener as they were and enables OK at once,
     * since reaching feedback needed a chosen score.
     */
    private void showScoreContent(boolean showNumbers) {
        if (question == null || scoreLayout == null || feedbackLayout == null || cancelButton == null || okButton == null || npsTitle == null) {
            // safety return
            return;
        }

        scoreLayout.setVisibility(View.VISIBLE);
        feedbackLayout.setVisibility(View.GONE);

        // Update the title with score question
        npsTitle.setText(question.getQuestion1());

        // Set min and max labels
        final TextView tvNegative = scoreLayout.findViewById(R.id.negativeTextView);
        tvNegative.setText(question.getMinLabel());

        final TextView tvPositive = scoreLayout.findViewById(R.id.positiveTextView);
        tvPositive.setText(question.getMaxLabel());

        // Set up the segmented seekBar to listen to user interactions
        if (showNumbers) {
            final LinearLayout linearLayout = (LinearLayout) scoreLayout.findViewById(R.id.numberLayout);
            // -1 matches none of the labels 0 to 10, so no number is highlighted at first.
            int selectedNumber = -1;
            setNumberList(linearLayout, selectedNumber);

            // Update SeekBar
            SegmentedSeekBar seekBar = (SegmentedSeekBar) scoreLayout.findViewById(R.id.seekbar);
            // The thumb starts invisible so no score looks preselected; onStartTrackingTouch shows
            // it on the first touch.
            showSeekBar(seekBar, false);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    setNumberList(linearLayout, progress);
                    setScoreDescriptionTextViewColor(tvPositive, tvNegative, progress);

                    if (!okButton.isEnabled()) {
                        enableDoneButton(true);
                    }
                    // Every progress change updates rating, whether or not the user made it, since
                    // fromUser is not checked.
                    rating = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    showSeekBar(seekBar, true);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else {
            enableDoneButton(true);
        }

        // Change the button text to "Dismiss".
        cancelButton.setText(R.string.NPSFragment_dismiss);

        // Dismiss the NPS score fragment
        final View.OnClickListener dismissClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        };

        // Go to the feedback content
        final View.OnClickListener nextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showFeedbackContent();
            }
        };

        // The buttons are bound again on each step change: Cancel now dismisses, which onDestroy
        // reports as a decline, and OK moves to the feedback step.
        cancelButton.setOnClickListener(dismissClickListener);
        okButton.setOnClickListener(nextClickListener);
    }

    private void enableDoneButton(boolean enabled) {
        okButton.setEnabled(enabled);
        if(enabled) {
            okButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {
            okButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black_quaternary));
        }
    }

    private void showSeekBar(SeekBar seekBar, boolean show) {
        if (seekBar == null) {
            return;
        }

        if (show) {
            // mutate gives this seek bar its own thumb drawable, so changing alpha does not touch
            // other users of the same drawable state.
            seekBar.getThumb().mutate().setAlpha(255);
        } else {
            seekBar.getThumb().mutate().setAlpha(0);
        }
    }

    private void setNumberList(LinearLayout numberLayout, int selectedNumber){
        if (numberLayout == null) {
            return;
        }

        // All eleven labels are rebuilt on each progress change; zero width with weight 1 shares
        // the row equally among them.
        numberLayout.removeAllViews();
        for(int i = 0; i <= 10; i++) {
            TextView textView = new TextView(getContext());
            textView.setText(String.valueOf(i));
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            textView.setLayoutParams(params);
            numberLayout.addView(textView);
            if(selectedNumber == i) {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            } else {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_secondary));
            }
        }
    }

    private void setScoreDescriptionTextViewColor(TextView positiveDescription, TextView negativeDescription, int score) {
        if(positiveDescription == null || negativeDescription == null) {
            return;
        }

        // Only the two ends highlight a label: 0 colors the minimum label and 10 the maximum one,
        // and for example 5 leaves both in the secondary color.
        if(score == 0) {
            negativeDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            positiveDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.black_secondary));
        } else if (score == 10) {
            positiveDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            negativeDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.black_secondary));
        } else {
            negativeDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.black_secondary));
            positiveDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.black_secondary));
        }
    }
}
