/*
 * Shows a summary screen for one feedback issue and lets the user pick one of its two or three
 * options by tapping a card, optionally attach a photo, a note or a workspace, and submit.
 * onCreate builds a ReportFeedbackSummaryViewModel from the starting intent, lays out the option
 * cards, wires the photo delegate callbacks and only then attaches itself as the view. The view
 * model calls back through the ReportFeedbackLifecycle.View methods to toggle attachment icons,
 * drive the loading state and report success or failure. Touch handling records the selected card
 * slot in lastSelectedOptionPos, which the submit click maps back to an index into the issue's
 * options array.
 */
package prilatia.net.optixapp.venue.feedback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.PhotoPickerActivityDelegate;
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.venue.VenueRepository;

public class ReportFeedbackSummaryActivity extends GenericActivity implements
		ReportFeedbackLifecycle.View,
		View.OnTouchListener,
		View.OnClickListener,
		TextInputDialogFragment.TextInputDialogInterface {

	/**
	 * Extra written by getStartingIntent; the whole starting intent is then handed to
	 * viewModel.setIssue in onCreate.
	 */
	public static final String PICKED_ISSUE_POSITION = "extra:picker_issue_position";
	@Inject PrilatiaApplication app;

	@Inject VenueRepository venueRepository;
	private ReportFeedbackSummaryViewModel viewModel;

	private int colorBlack;
	private int colorWhite;
	private int colorPrimary;
	private GestureDetector gestureDetector;
	/**
	 * Slot index into options of the selected card, or -1 before any tap. In the two-option layout
	 * it is only ever 0 or 2, because slot 1 is GONE and cannot receive touches.
	 */
	private int lastSelectedOptionPos = -1;

	private final PhotoPickerActivityDelegate photoDelegate = new PhotoPickerActivityDelegate();
	/**
	 * Card slots filled from option1..option3 in setupOptionButtons. A slot index is not always
	 * the issue option index; see the submit branch in onClick.
	 */
	private final ViewGroup[] options = new ViewGroup[3];

	public static Intent getStartingIntent(Context context, int issuePosition) {
		Intent intent = new Intent(context, ReportFeedbackSummaryActivity.class);
		intent.putExtra(PICKED_ISSUE_POSITION, issuePosition);
		return intent;
	}

	@Override protected void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_summary);

		// Injection must come first, because the next line reads app and venueRepository to build
		// the view model.
		getAppComponent().inject(this);

		viewModel = new ReportFeedbackSummaryViewModel(app, venueRepository);
		// The issue has to be set before the toolbar title and setupOptionButtons call getIssue().
		viewModel.setIssue(getIntent());

		// Set up the toolbar
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		setupDefaultToolbar(viewModel.getIssue().title);
		titleTextView.setText(getString(R.string.report_issue_summary_label, viewModel.getIssue().title));

		// Colors are cached once; the option and attachment animations later read these fields
		// instead of resolving resources again.
		colorBlack = ContextCompat.getColor(this, R.color.black_secondary);
		colorWhite = ContextCompat.getColor(this, R.color.white);
		colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
		setupOptionButtons();

		// Option views only react to single taps
		gestureDetector = new GestureDetector(this, new OptixViewUtils.GestureDetectorListenerAdapter() {
			// Returning true here makes gestureDetector.onTouchEvent return true only when a tap
			// completes, which is the gate at the top of onTouch.
			@Override public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}
		});

		// Only submit gets a click listener now; the attachment buttons get theirs in
		// showAttachmentButtons, once an option has been chosen.
		findViewById(R.id.submitButton).setOnClickListener(this);

		photoDelegate.setResultCallback(new PhotoPickerActivityDelegate.ResultCallback() {
			@Override public void onSuccess(@NotNull File photoFile) {
				viewModel.attachPicture(photoFile);
			}

			@Override public void onError(@NotNull Throwable t) {
				showAttachmentFailed(ReportFeedbackLifecycle.Attachment.PICTURE);
			}
		});
		photoDelegate.setProgressCallback(new PhotoPickerActivityDelegate.ProgressCallback() {
			@Override public void onLoading(boolean isLoading) {
				// isIndeterminate is true, so photo loading only disables submit and never shows
				// or hides the full loading screen.
				setRefreshing(isLoading, true, false);
			}
		});
		// Attached last, so anything the view model does on attach finds the cards, colors,
		// gesture detector and photo callbacks already in place.
		viewModel.onViewAttached(this);
	}

	@Override protected void onDestroy() {
		// The view model is told first, before the photo delegate and the activity itself are torn
		// down.
		viewModel.onViewDetached();
		photoDelegate.release();
		super.onDestroy();
	}

	@Override public void showAttachmentFailed(ReportFeedbackLifecycle.Attachment type) {
		// Only PICTURE failures show a Snackbar; any other attachment type passes through the
		// switch with no feedback.
		switch (type) {
			case PICTURE:
				View rootView = findViewById(android.R.id.content);
				Snackbar.make(rootView, R.string.report_issue_picture_attachment_failed, Snackbar.LENGTH_SHORT).show();
				break;
		}
	}

	@Override public void showAttachmentAdded(ReportFeedbackLifecycle.Attachment type) {
		switch (type) {
			case PICTURE:
				setAttachmentSelected((ImageView) findViewById(R.id.cameraBtn));
				break;

			case NOTE:
				setAttachmentSelected((ImageView) findViewById(R.id.noteBtn));
				break;

			case WORKSPACE:
				setAttachmentSelected((ImageView) findViewById(R.id.positionBtn));
				break;
		}
	}

	@Override public void detachAttachment(ReportFeedbackLifecycle.Attachment type) {
		switch (type) {
			case PICTURE:
				setAttachmentDeselected((ImageView) findViewById(R.id.cameraBtn));
				break;

			case NOTE:
				setAttachmentDeselected((ImageView) findViewById(R.id.noteBtn));
				break;

			case WORKSPACE:
				setAttachmentDeselected((ImageView) findViewById(R.id.positionBtn));
				break;
		}
	}

	@Override public void setRefreshing(
		boolean isRefreshing,
		boolean isIndeterminate,
		boolean isHelpRequest
	) {
		// Submit stays disabled for as long as anything is refreshing, so a second report cannot
		// start mid-request. An indeterminate refresh returns before the loading screen is
		// touched, and isHelpRequest only reaches hideLoadingScreen.
		findViewById(R.id.submitButton).setEnabled(!isRefreshing);
		if (isIndeterminate) return;

		if (isRefreshing) {
			showLoadingScreen();

		} else {
			hideLoadingScreen(isHelpRequest);
		}
	}

	@Override public void showIssueSuccessfullyReported() {
		// After 350 ms on the content view, the toast shows, RESULT_OK is set and the activity
		// finishes. The caller sees the result only after that delay.
		findViewById(android.R.id.content).postDelayed(new Runnable() {
			@Override public void run() {
				Toast.makeText(ReportFeedbackSummaryActivity.this, R.string.report_issue_success, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			}
		}, 350);
	}

	@Override public void showIssueReportFailed() {
		// On failure the screen stays open with the choices intact, so submit can be pressed
		// again; only a toast is shown after 250 ms.
		findViewById(android.R.id.content).postDelayed(new Runnable() {
			@Override public void run() {
				Toast.makeText(ReportFeedbackSummaryActivity.this, R.string.report_issue_failed, Toast.LENGTH_SHORT).show();
			}
		}, 250);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cameraBtn:
				showImageCaptureDialog();
				break;

			case R.id.noteBtn:
				// The current note attachment goes into the dialog, and the entered text comes
				// back through onReturnText, which this activity implements.
				TextInputDialogFragment.newInstance(
					getString(R.string.report_issue_attach_note),
					"",
					viewModel.getNoteAttachment(),
					1, 1,
					false, false, true
				).show(getFragmentManager(), "add-note-dialog");
				break;

			case R.id.positionBtn:
				// The selection is picked up in onActivityResult, which checks for
				// WorkspaceSelectorActivity.WORKSPACE_SELECTOR.
				OptixNavUtils.ReportIssue.attachWorkspaceLocationToIssue(this, viewModel.getWorkspaceAttachment());
				break;

			case R.id.submitButton:
				// Slot-to-option mapping: with three options slot n reports option n. With two
				// options, options.length is 2, so slot 2 takes the next branch and reports option
				// 1, while slot 0 reports option 0.
				if (lastSelectedOptionPos == -1) {
					Toast.makeText(this, R.string.report_issue_missing_option, Toast.LENGTH_SHORT).show();

				} else if (lastSelectedOptionPos == viewModel.getIssue().options.length) {
					// With only two options, the third slot shows the second option
					viewModel.reportIssue(lastSelectedOptionPos - 1);

				} else {
					viewModel.reportIssue(lastSelectedOptionPos);
				}
		}
	}

	private void showImageCaptureDialog() {
		// Returns silently when AppUtil.checkPermission is false, so no chooser appears.
		if (!AppUtil.checkPermission(this)) return;
		// The view model hears a cancel before the chooser opens, the same call onActivityResult
		// makes for any non-OK result.
		viewModel.onAttachmentActionCancelled();

		Dialogs.with(this).items(getString(R.string.report_issue_attach_picture_dialog_title),
			new CharSequence[] {
				getString(R.string.report_issue_capture_photo),
				getString(R.string.report_issue_pick_from_gallery)
			},
			new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					// which follows the order of the items array: 0 is the camera and 1 the
					// gallery. Only a camera that fails to open reports a failure; openGallery's
					// outcome is not checked here.
					switch (which) {
						case 0:
							if (!photoDelegate.openCamera(ReportFeedbackSummaryActivity.this)) {
								showAttachmentFailed(ReportFeedbackLifecycle.Attachment.PICTURE);
							}
							break;

						case 1:
							photoDelegate.openGallery(ReportFeedbackSummaryActivity.this);
							break;
					}
				}
			}
		).show();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handled before the resultCode check and never passed on. Even a cancelled selection
		// calls attachWorkspace with whatever getSelectedWorkspaceId extracts from data.
		if (WorkspaceSelectorActivity.WORKSPACE_SELECTOR == requestCode) {
			viewModel.attachWorkspace(WorkspaceSelectorActivity.getSelectedWorkspaceId(data));
			return;
		}
		// A cancelled camera or gallery result tells the view model before the photo delegate sees
		// it.
		if (resultCode != RESULT_OK) {
			viewModel.onAttachmentActionCancelled();
		}
		// super.onActivityResult runs only when photoDelegate.onActivityResult returns true.
		if (photoDelegate.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override public void onReturnText(TextInputDialogFragment dialog, int id, String inputText) {
		viewModel.attachNote(inputText);
	}

	/**
	 * Always returns false, so the card's own touch handling still runs. Example: a tap on slot 1
	 * with nothing selected selects 1. Tapping slot 1 again changes nothing. Tapping slot 0 then
	 * selects 0, deselects 1 and stores 0.
	 */
	@Override public boolean onTouch(View v, MotionEvent event) {
		if (!gestureDetector.onTouchEvent(event))
			return false;

		int optionPos = -1;
		for (int i = 0; i < options.length; i++) {
			if (v.getId() == options[i].getId()) {
				optionPos = i;
				break;
			}
		}
		if (optionPos == lastSelectedOptionPos) {
			return false;
		}

		// deselectOption must read the old lastSelectedOptionPos, so it has to run before the
		// assignment below.
		selectOption(v, event);
		if (lastSelectedOptionPos != -1) {
			deselectOption(lastSelectedOptionPos);
		}
		lastSelectedOptionPos = optionPos;

		return false;
	}

	private void selectOption(View v, MotionEvent e) {
		// The reveal grows from the touch point, in the card's own coordinates, over 500 ms.
		circularReveal(v.findViewById(R.id.revealView), (int) e.getX(), (int) e.getY(), 500);

		// Grow the view a bit
		v.animate().scaleX(1.06f).scaleY(1.06f)
			.setDuration(250).setInterpolator(new LinearOutSlowInInterpolator())
			.start();

		// boost elevation a bit to give more presence
		ViewCompat.setElevation(v, AppUtil.dpToPixel(8));

		// Text and icon tint go from black_secondary to white over 150 ms while the colorPrimary
		// reveal spreads.
		animateColorForSelectedOption((ViewGroup)v, colorBlack, colorWhite, 150);
		// Only the first selection animates the attachment buttons in; later calls return at once
		// because they are already visible.
		showAttachmentButtons();
	}

	/**
	 * Reverses selectOption for one slot: scale back to 1, elevation 0, reveal layer faded to
	 * INVISIBLE, and color from white back to black_secondary.
	 */
	private void deselectOption(int position) {
		ViewGroup prevOption = options[position];
		prevOption.animate().scaleX(1f).scaleY(1f)
			.setDuration(250).setInterpolator(new FastOutSlowInInterpolator())
			.start();

		ViewCompat.setElevation(prevOption, 0f);
		fadeOut(prevOption.findViewById(R.id.revealView), 150);

		animateColorForSelectedOption(prevOption, colorWhite, colorBlack, 150);
	}

	/**
	 * Pops the icon to 1.4x over 150 ms after a 150 ms delay, then settles to 1x over 250 ms. The
	 * end action resets the start delay to 0 because the view's ViewPropertyAnimator would
	 * otherwise keep the 150 ms. The color tween uses the same delay, so both run together.
	 */
	private void setAttachmentSelected(final ImageView btn) {
		btn.animate().scaleX(1.4f).scaleY(1.4f)
			.setDuration(150).setStartDelay(150)
			.setInterpolator(new FastOutSlowInInterpolator())
			.withEndAction(new Runnable() {
				@Override public void run() {
					btn.animate().scaleX(1).scaleY(1)
					.setStartDelay(0).setDuration(250)
					.setInterpolator(new FastOutSlowInInterpolator())
					.start();
				}
			}).start();
		ValueAnimator colorAnim = animateAttachmentColor(btn, colorBlack, colorPrimary, 150);
		colorAnim.setStartDelay(150);
		colorAnim.start();
	}

	/**
	 * Reverts at once with no animation, using the same black_backdrop tint showAttachmentButtons
	 * gives the drawables, plus the dimmed alpha.
	 */
	private void setAttachmentDeselected(ImageView btn) {
		btn.setColorFilter(ContextCompat.getColor(this, R.color.black_backdrop));
		setImageViewAlpha(btn, false);
	}

	/**
	 * labelPosition picks the card slot (0..2) and issueOptionArrayIndex picks the issue option.
	 * The option's icon is set as the top compound drawable, above its title.
	 */
	private void setLabels(int labelPosition, int issueOptionArrayIndex) {
		Issue.IssueOption option = viewModel.getIssue().options[issueOptionArrayIndex];
		ViewGroup optionView = options[labelPosition];
		TextView titleTextView = (TextView) optionView.findViewById(R.id.titleTextView);

		Drawable iconDrawable = ContextCompat.getDrawable(this, option.drawableResID);
		titleTextView.setText(option.title);
		titleTextView.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
	}

	private void showAttachmentButtons() {
		final ImageView[] attachmentButtons = new ImageView[] {
			(ImageView) findViewById(R.id.positionBtn),
			(ImageView) findViewById(R.id.cameraBtn),
			(ImageView) findViewById(R.id.noteBtn)
		};
		// The position button's visibility stands in for all three, so the entrance runs at most
		// once per activity.
		if (attachmentButtons[0].getVisibility() == View.VISIBLE) {
			return;
		}

		// Each button starts transparent 80 px above its place and slides down, staggered.
		// Position, camera and note start at 250, 330 and 410 ms and last 300, 450 and 600 ms.
		int delay = 250;
		int duration = 300;
		int tint = ContextCompat.getColor(this, R.color.black_backdrop);

		for (ImageView view : attachmentButtons) {
			// Click listeners are attached only here, so attachments are unreachable until an
			// option card is chosen.
			view.setOnClickListener(this);
			OptixViewUtils.tintDrawable(view.getDrawable(), tint);
			view.setAlpha(0f);
			view.setVisibility(View.VISIBLE);
			view.setTranslationY(-80f);
			view.animate().alpha(1f).translationY(0f)
				.setDuration(duration).setStartDelay(delay)
				.setInterpolator(new FastOutSlowInInterpolator())
				.start();

			delay += 80;
			duration += 150;
		}
	}

	private void setupOptionButtons() {

		options[0] = (ViewGroup) findViewById(R.id.option1);
		options[1] = (ViewGroup) findViewById(R.id.option2);
		options[2] = (ViewGroup) findViewById(R.id.option3);
		options[0].setOnTouchListener(this);
		options[1].setOnTouchListener(this);
		options[2].setOnTouchListener(this);

		// With two options the middle slot is hidden and the outer slots are pulled in by 60 dp
		// margins, and option 1 is shown in slot 2. Any other count fills all three slots from
		// option indexes 0..2.
		int numOfOptions = viewModel.getIssue().options.length;
		if (numOfOptions == 2) {
			options[1].setVisibility(View.GONE);
			ConstraintLayout.LayoutParams paramsLeft = (ConstraintLayout.LayoutParams) options[0].getLayoutParams();
			paramsLeft.setMarginStart(AppUtil.dpToPixel(60));
			options[0].setLayoutParams(paramsLeft);

			ConstraintLayout.LayoutParams paramsRight = (ConstraintLayout.LayoutParams) options[2].getLayoutParams();
			paramsRight.setMarginEnd(AppUtil.dpToPixel(60));
			options[2].setLayoutParams(paramsRight);

			setLabels(0, 0);
			setLabels(2, 1);

		} else {
			setLabels(0, 0);
			setLabels(1, 1);
			setLabels(2, 2);
		}
	}

	@TargetApi(21)
	private void circularReveal(View view, int originX, int originY, int duration) {
		// Below API 21 there is no circular reveal, so the layer is simply shown in colorPrimary.
		if (Build.VERSION.SDK_INT < 21) {
			view.setBackgroundColor(colorPrimary);
			view.setVisibility(View.VISIBLE);
			return;
		}
		// Using the view's diagonal as the radius covers the whole view from any origin inside it;
		// a 300x400 view gives 500.
		float radius = (float) Math.hypot(view.getWidth(), view.getHeight());
		Animator animator = ViewAnimationUtils.createCircularReveal(
			view, originX, originY, 0, radius
		);
		animator.setInterpolator(new LinearOutSlowInInterpolator());
		animator.setDuration(duration);

		view.setBackgroundColor(colorPrimary);
		// Alpha is reset because fadeOut leaves the layer at 0 after a deselect.
		view.setAlpha(1f);
		view.setVisibility(View.VISIBLE);
		animator.start();
	}

	private void fadeOut(final View view, int duration) {
		// Layers that were never revealed, or are already faded, are skipped.
		if (view.getVisibility() == View.INVISIBLE) {
			return;
		}
		view.animate().alpha(0f).setDuration(duration).setInterpolator(new FastOutSlowInInterpolator())
			.setListener(new AnimatorListenerAdapter() {
				@Override public void onAnimationEnd(Animator animation) {
					animation.removeAllListeners();
					// INVISIBLE rather than GONE keeps the layer's size, which circularReveal
					// needs for its radius on the next selection.
					view.setVisibility(View.INVISIBLE);
				}
			}).start();
	}

	private void animateColorForSelectedOption(
		ViewGroup option,
		int startingColor,
		int endingColor,
		int duration
	) {
		final TextView txt = (TextView) option.findViewById(R.id.titleTextView);

		// ArgbEvaluator interpolates each color channel separately; every frame updates both the
		// text color and the tint of its compound drawables.
		ValueAnimator colorAnim = ValueAnimator.ofObject(
			new ArgbEvaluator(),
			startingColor,
			endingColor
		);
		colorAnim.setDuration(duration);
		colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				int color = (Integer) animation.getAnimatedValue();
				txt.setTextColor(color);
				OptixViewUtils.tintTextViewDrawables(txt, color);
			}
		});
		colorAnim.start();
	}

	/**
	 * Sets full opacity at once, then returns an unstarted animator so the caller can add a start
	 * delay. Each frame writes the tweened color as the button's color filter.
	 */
	private ValueAnimator animateAttachmentColor(final ImageView btn, int fromColor, int toColor, int duration) {
		setImageViewAlpha(btn, true);
		ValueAnimator colorAnim = ValueAnimator.ofObject(
			new ArgbEvaluator(),
			fromColor,
			toColor
		);
		colorAnim.setDuration(duration);
		colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override public void onAnimationUpdate(ValueAnimator animation) {
				int color = (Integer) animation.getAnimatedValue();
				btn.setColorFilter(color);
			}
		});
		return colorAnim;
	}

	/**
	 * Used on both paths: full opacity when an attachment is added, dimmed when one is removed.
	 */
	public void setImageViewAlpha(ImageView imageView, boolean enabled) {
		if(enabled)
			imageView.setAlpha(1f);
		else
			imageView.setAlpha(0.478f);        // 122 (0.478)
	}
}
