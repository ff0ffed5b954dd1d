package prilatia.net.optixapp.utilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread; callers post their results back themselves.
 */
public class ThreadingUtils {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void runOnBackgroundThread(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
