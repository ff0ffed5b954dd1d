/*
 * Collects first name, last name, password and an optional profile photo for a user handed over in
 * the launching intent, then completes registration and logs in with the same credentials. Control
 * runs from the done button's checks to completeRegistration, then
 * apiAuthService_CompleteRegistrationSuccess, login and apiAuthService_LoginSuccess, which uploads
 * the photo and asks the view model to prepare assets. The view model answers through
 * nextActivity, showRefreshing and showError, and nextActivity opens the first onboarding page.
 * photoImageFile is shared by the picker callback, the validation, the upload and the saved state.
 * The view model is attached in onCreate, onResume and onActivityResult, and detached in onPause
 * and onDestroy.
 */
package prilatia.net.optixapp.activities.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.PhotoPickerActivityDelegate;
import prilatia.net.optixapp.activities.more.ProfilePhotoLifecycle;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.ProfileOptions;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.services.ImageUploadService;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PhotoUtil;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.widgets.TextInputWithHelperLabelLayout;


/**
 * Acts as its own callback for registration and login results, and as the View for both the
 * onboarding view model and the profile photo lifecycle.
 */
public class LoginOnboardingActivity extends LoginBaseActivity
        implements APIAuthService.APIAuthService_CompleteRegistration, APIAuthService.APIAuthService_Login, LoginOnboardingLifecycle.View, ProfilePhotoLifecycle.View {

    /**
     * Parcelled user from the launching intent; its email identifies the account for both
     * registration and login, and its names are overwritten with the typed values on a valid
     * submit.
     */
    private User user;

    /**
     * Prefilled from the optional "password" extra, replaced with the field's text on a valid
     * submit, and reused for the login that follows registration and for its retry.
     */
    private String password;

    private TextInputWithHelperLabelLayout firstnameTextFieldLayout;
    private TextInputEditText firstnameTextField;

    private TextInputWithHelperLabelLayout lastnameTextFieldLayout;
    private TextInputEditText lastnameTextField;

    private TextInputWithHelperLabelLayout passwordTextFieldLayout;
    private TextInputEditText passwordTextField;
    private ImageView logoImageView;
    private ImageView photoImageView;

    private APIAuthService service;
    private FloatingActionButton fab;

    private LoginOnboardingLifecycle.ViewModel viewModel;

    // Photo picker
    private String photoImageFile;
    /**
     * photoImageFile above holds the absolute path of the chosen photo; null means none was
     * picked, which fails validation when the image is required and skips the upload after login.
     */
    private final PhotoPickerActivityDelegate photoDelegate = new PhotoPickerActivityDelegate();
    /**
     * These four fields are filled by the inject call in onCreate and must be set before the view
     * model is built from them.
     */
    @Inject
    VenueRepository venueRepository;
    @Inject
    UserRepository userRepository;
    @Inject
    PaymentRepository paymentRepository;
    @Inject
    PlansRepository plansRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the view model is constructed, because the injected repositories are
        // passed to its constructor.
        getAppComponent().inject(this);

        service = new APIAuthService(this);
        setContentView(R.layout.activity_login_onboarding);

        setupToolbar();

        loadVenueLogo(R.id.logoImage);
        setAllowTermsAndConditionsCheck(false);
        Intent intent = getIntent();

        // Attached at once so callbacks can reach the view during creation; onResume and
        // onActivityResult attach it again after a detach in onPause.
        viewModel = new LoginOnboardingViewModel(PrilatiaApplication.instance(this), venueRepository, userRepository, paymentRepository, plansRepository);
        viewModel.onViewAttached(this);

        // Restore saved state
        if (savedInstanceState != null) {
            // Restores the chosen photo path after recreation; the key must match the one written
            // in onSaveInstanceState.
            photoImageFile = savedInstanceState.getString("photoImageFile");
        }


        fab = (FloatingActionButton) findViewById(R.id.photo_button);
        fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_camera));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageCaptureDialog();
            }
        });
        logoImageView = (ImageView) findViewById(R.id.logoImage);
        photoImageView = (ImageView) findViewById(R.id.photoImage);

        firstnameTextFieldLayout = (TextInputWithHelperLabelLayout) findViewById(R.id.firstnameTextFieldLayout);
        firstnameTextField = (TextInputEditText) findViewById(R.id.firstnameTextField);

        lastnameTextFieldLayout = (TextInputWithHelperLabelLayout) findViewById(R.id.lastnameTextFieldLayout);
        lastnameTextField = (TextInputEditText) findViewById(R.id.lastnameTextField);

        passwordTextFieldLayout = (TextInputWithHelperLabelLayout) findViewById(R.id.passwordTextFieldLayout);
        passwordTextField = (TextInputEditText) findViewById(R.id.passwordTextField);

        // The intent must carry a "user" parcelable: with no extras, or no user, this line or the
        // name checks below throw.
        user = intent.getExtras().getParcelable("user");

        if (!AppUtil.isNull(user.firstname)) {
            firstnameTextField.setText(user.firstname);
        }
        if (!AppUtil.isNull(user.lastname)) {
            lastnameTextField.setText(user.lastname);
        }
        // An incoming password prefills the field, so a user coming from a password step needn't
        // type it again.
        if (intent.hasExtra("password")) {
            password = intent.getStringExtra("password");
            passwordTextField.setText(password);
        }

        // Captured so the anonymous listener can pass the activity as the registration callback,
        // where this would mean the listener.
        LoginOnboardingActivity delegate = this;
        Button doneButton = (Button) findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset all styles first:
                firstnameTextField.getBackground().setColorFilter(null);
                // Together with the line above, clears the highlights and password error left by a
                // previous attempt, so only fields failing now are marked.
                lastnameTextField.getBackground().setColorFilter(null);
                passwordTextFieldLayout.setError(null);

                // Every check runs rather than stopping at the first failure, so all invalid
                // fields are marked at once.
                Boolean hasError = false;

                // Highlight error fields:
                if (firstnameTextField.getText().toString().replaceAll("[^\\p{L}\\p{M}\\p{N}_]", "").compareTo("") == 0) {
                    // The check above strips every character that is not a letter, combining mark,
                    // digit or underscore; a name left empty, such as "- ." or only spaces, fails,
                    // while "José" passes.
                    hasError = true;
                    firstnameTextField.getBackground().setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
                }
                // Same rule as the first name, applied to the last name.
                if (lastnameTextField.getText().toString().replaceAll("[^\\p{L}\\p{M}\\p{N}_]", "").compareTo("") == 0) {
                    hasError = true;
                    lastnameTextField.getBackground().setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
                }
                // "\\W" removes everything outside a-z, A-Z, 0-9 and underscore before counting,
                // so "pa ss!word" counts 8 and passes, while "abc!@#$%^&" counts 3 and accented
                // letters count nothing.
                if (passwordTextField.getText().toString().replaceAll("\\W", "").length() < 8) {
                    hasError = true;
                    passwordTextFieldLayout.setError(getString(R.string.loginOnboardingActivity_password_description));
                }
                // Checks the stored path, so a required photo is met only by a successful pick in
                // this activity or one restored from saved state.
                if (ProfileOptions.isFieldRequired(LoginOnboardingActivity.this, "profile.image") && photoImageFile == null) {
                    hasError = true;

                    Toast.makeText(LoginOnboardingActivity.this, "Profile image is required", Toast.LENGTH_LONG).show();
                }

                // Only on a valid submit are the typed values copied into user and password; the
                // raw text is sent, not the stripped form used for checking.
                if (!hasError) {
                    user.firstname = firstnameTextField.getText().toString();
                    user.lastname = lastnameTextField.getText().toString();
                    password = passwordTextField.getText().toString();
                    showLoadingScreen();

                    // The result comes back on apiAuthService_CompleteRegistrationSuccess or
                    // apiAuthService_CompleteRegistrationFailed.
                    service.completeRegistration(user.email, user.firstname, user.lastname, password, delegate);
                }
            }
        });

        // The photo header is built only when the profile options allow the image both on
        // onboarding and as editable; otherwise buildImageUploadLayout isn't called.
        if (ProfileOptions.displayOnOnboarding(this, "profile.image") && ProfileOptions.isFieldEditable(this, "profile.image")) {
            buildImageUploadLayout();
        }

        photoDelegate.restoreState(savedInstanceState);
        // On success the file's absolute path becomes photoImageFile, which drives validation,
        // state saving and the upload after login.
        photoDelegate.setResultCallback(new PhotoPickerActivityDelegate.ResultCallback() {
            @Override
            public void onSuccess(@NotNull File photo) {
                photoImageFile = photo.getAbsolutePath();
                showAttachedPicture(Uri.fromFile(photo));
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                showAttachedPictureFailed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the detach in onPause.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(R.string.loginOnboardingActivity_toolbar);
    }

    /**
     * Swaps the venue logo for the photo view, greys the header, and shows the shadow and the
     * camera button; the lookup covers a photoImageView that is still null.
     */
    public void buildImageUploadLayout() {
        if (photoImageView == null) {
            photoImageView = (ImageView) findViewById(R.id.photoImage);
        }
        photoImageView.setVisibility(View.VISIBLE);
        logoImageView.setVisibility(View.GONE);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.logoImageLayout);
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_filler));

        findViewById(R.id.shadow).setVisibility(View.VISIBLE);

        FloatingActionButton button = (FloatingActionButton) findViewById(R.id.photo_button);
        button.setVisibility(View.VISIBLE);
    }

    private void showImageCaptureDialog() {
        // Returns early when permission is missing; the dialog is shown again from
        // onRequestPermissionsResult for the storage permission once it is granted.
        if (!AppUtil.checkPermission(this)) {
            return;
        }

        Dialogs.with(this)
                .items(getString(R.string.report_issue_attach_picture_dialog_title),
                        new CharSequence[]{
                                getString(R.string.report_issue_capture_photo),
                                getString(R.string.report_issue_pick_from_gallery)
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int option) {
                                // Indices follow the order of the items array: 0 is capture, 1 is
                                // pick from gallery.
                                switch (option) {
                                    case 0:
                                        boolean cameraOpened = photoDelegate.openCamera(LoginOnboardingActivity.this);
                                        // A camera that cannot be opened is reported with the same
                                        // toast as any other photo failure.
                                        if (!cameraOpened) {
                                            showAttachedPictureFailed();
                                        }
                                        break;

                                    case 1:
                                        photoDelegate.openGallery(LoginOnboardingActivity.this);
                                        break;
                                }
                            }
                        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // Re-attaches first, since starting the camera or gallery paused the activity and onPause
        // detached the view model.
        viewModel.onViewAttached(this);
        // Cancelled or failed results are not passed to the delegate, so neither photo callback
        // fires for them.
        if (resultCode == RESULT_OK) {
            photoDelegate.onActivityResult(this, requestCode, resultCode, returnIntent);
        }

        super.onActivityResult(requestCode, resultCode, returnIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the storage permission request is handled; once granted, the dialog that
        // showImageCaptureDialog skipped is opened again.
        switch (requestCode) {
            case AppUtil.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showImageCaptureDialog();
                }
            }
        }
    }

    /**
     * Makes the photo fill its parent and crops it to the centre instead of letterboxing it.
     */
    private void setPhotoImageView(Bitmap bmp) {
        photoImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        photoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoImageView.setImageBitmap(bmp);
    }

    @Override
    public void showAttachedPictureFailed() {
        Toast.makeText(this, "Failed to get photo", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showAttachedPicture(Uri photo) {
        // Decodes through PhotoUtil with a requested size of 1280 by 960 before showing it.
        Bitmap bmp = PhotoUtil.decodeSampledBitmapFromUri(this, photo, 1280, 960);
        setPhotoImageView(bmp);
    }

    @Override
    public void apiAuthService_CompleteRegistrationSuccess() {
        // Registration alone doesn't sign in; the same email and the password saved at submit time
        // are used to log in.
        service.login(user.email, password, this);
    }

    @Override
    public void apiAuthService_CompleteRegistrationFailed(int errorCode, String errorMessage, String errorDetails) {
        hideLoadingScreen(false);

        LoginOnboardingActivity delegate = this;
        // Retry resends the names stored on user at submit time together with the password field's
        // current text.
        new ApiErrorDialogUtil(this, errorCode, errorMessage, errorDetails, null, null, null,
                new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
                    @Override
                    public void run() {
                        showLoadingScreen(true);

                        service.completeRegistration(user.email, user.firstname, user.lastname, passwordTextField.getText().toString(), delegate);
                    }
                }));
    }

    @Override
    public void apiAuthService_LoginSuccess(User loginUser) {
        // The photo is uploaded only after login succeeds; with no photo picked, nothing is
        // uploaded.
        if (photoImageFile != null) {
            Uri uri = Uri.fromFile(new File(photoImageFile));
            ImageUploadService.upload(this, uri);
        }

        // The loading screen stays up here; nextActivity hides it after navigating.
        viewModel.prepareAppAssets();
    }

    @Override
    public void apiAuthService_LoginFailed(int errorCode, String errorMessage, String errorDetails) {
        hideLoadingScreen(false);

        LoginOnboardingActivity delegate = this;
        // Cancel closes the activity; Retry repeats only the login, since registration already
        // succeeded.
        new ApiErrorDialogUtil(this, errorCode, errorMessage, errorDetails, null, null,
                new ApiErrorDialogButton(getString(R.string.apiError_Cancel), new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }),
                new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
                    @Override
                    public void run() {
                        showLoadingScreen(true);

                        service.login(user.email, password, delegate);
                    }
                }));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved before the delegate's own state, under the key read back in onCreate.
        outState.putString("photoImageFile", photoImageFile);
        photoDelegate.saveState(outState);
    }

    @Override
    protected void onDestroy() {
        // Detaches the view model and releases the picker delegate before the base class tears
        // down.
        viewModel.onViewDetached();
        photoDelegate.release();
        super.onDestroy();
    }

    @Override
    public void nextActivity(OnBoardingAssets onBoardingAssets) {
        // Opens onboarding page index 0 with the assets the view model prepared.
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 0, onBoardingAssets);
        hideLoadingScreen(false);
    }

    @Override
    public void showRefreshing(boolean isRefreshing, boolean isApiActivity) {
        if (isRefreshing) {
            showLoadingScreen(isApiActivity);
        } else {
            hideLoadingScreen(isApiActivity);
        }
    }

    @Override
    public void showError(int errorCode, String errorMessage, String errorDetails) {
        // Errors that arrive while the activity is not resumed are dropped, with no dialog and no
        // retry.
        if (!isActivityResumed()) return;

        ApiErrorDialogButton retry = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                // Retry asks the view model only for the extra onboarding assets, not for a full
                // prepareAppAssets.
                viewModel.getOnBoardingExtraAssets();
            }
        });

        new ApiErrorDialogUtil(this, errorCode, errorMessage, errorDetails, null, retry);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard when a touch-up or move falls outside the focused text field; editors
        // whose class lies in android.webkit are left alone.
        View v = getCurrentFocus();
        if (v != null &&
                (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrCoords = new int[2];
            v.getLocationOnScreen(scrCoords);
            // Maps the raw screen point into the field's parent coordinates: a field at screen x
            // 100 with left 20, touched at raw x 50, gives 50 + 20 - 100 = -30, which is left of
            // 20, so outside.
            float x = ev.getRawX() + v.getLeft() - scrCoords[0];
            float y = ev.getRawY() + v.getTop() - scrCoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                hideKeyboard(this);
        }

        // The event is always passed on, so the touch still reaches its target after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Does nothing when the activity, its window or its decor view is null; otherwise hides the
     * soft input for the decor view's window token.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
