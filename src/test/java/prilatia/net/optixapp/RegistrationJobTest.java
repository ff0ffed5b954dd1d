package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import prilatia.net.optixapp.activities.login.LoginOnboardingActivity;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity;
import prilatia.net.optixapp.services.ImageUploadService;

/**
 * The registration of an invited user with a profile photo, a sign-in job kept apart from SignInJobsTest. It runs in a JVM of
 * its own: after the other sign-in tests in the same JVM its photo upload did not reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    @Test
    public void invitedUserCompletesRegistrationWithAProfilePhoto() throws Exception {
        Activity screen = SignInJobsTest.submit(SignInJobsTest.emailScreen(), R.id.emailTextField, "robin.lee@example.org", R.id.next_button);
        assertEquals(AppDriver.texts(screen).toString(), LoginOnboardingActivity.class, screen.getClass());
        File photo = File.createTempFile("robin", ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        screen.findViewById(R.id.photo_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // from the gallery
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        SignInJobsTest.submit(AppDriver.settle(screen), R.id.passwordTextField, "robin-first-pass", R.id.done_button);
        AppDriver.find(OnboardingOverviewActivity.class); // signed in; the venue asks for details first
        Intent upload;
        do upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (upload.getComponent() == null || !upload.getComponent().getClassName().equals(ImageUploadService.class.getName()));
        Robolectric.buildService(ImageUploadService.class, upload).create().startCommand(0, 1);
        URL served = new URL(AppDriver.server().baseUrl() + "/files/user-104.png");
        for (int i = 0; i < 20 && ImageIO.read(served).getWidth() != 64; i++) AppDriver.settle(screen); // the upload runs off the main thread
        assertEquals(64, ImageIO.read(served).getWidth());
    }
}
