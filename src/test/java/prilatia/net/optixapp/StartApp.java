package prilatia.net.optixapp;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import prilatia.net.optixapp.activities.MainActivity;

/**
 * Starts the app (README: the start command): the stand-in server, then the launcher activity in
 * Robolectric with the real application class; prints the texts of the screen it reaches and writes
 * a PNG of it to target/screen.png. Not part of the test run (see the pom's surefire excludes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h780dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity screen = AppDriver.launch(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppDriver.texts(screen)) System.out.println("  " + text);
        File png = new File("target/screen.png");
        AppDriver.screenshot(screen, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
