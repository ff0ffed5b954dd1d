package prilatia.net.optixapp.logging;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LoggerFactory {

    /**
     * Every logger is added to this list, so updateLoggers reaches loggers created before
     * setup.
     */
    private static List<Logger> loggers = new ArrayList<>();

    private static LocalStorageHelper localStorage;
    public static Logger getLogger(Class aClass) {
        final Logger logger;

        // Each call returns a new Logger; loggers created before setupLocalStorage receive their
        // storage when setup runs.
        logger = new Logger(aClass.getName());
        logger.setLocalStorage(localStorage);
        loggers.add(logger);
        return logger;
    }

    public static Logger getLogger(Object object) {
        return getLogger(object.getClass());
    }

    public static LocalStorageHelper setupLocalStorage(Context context){
        localStorage = new LocalStorageHelper(context);
        // Each setup clears the previous file, so saved logs cover only the current session.
        localStorage.deleteOldLogs();
        updateLoggers(localStorage);
        return localStorage;
    }
    private static void updateLoggers(LocalStorageHelper localStorage){
        for(Logger logger: loggers){
            logger.setLocalStorage(localStorage);
        }
    }

    /**
     * Returns null before setupLocalStorage has been called.
     */
    public static String readSavedLogs() {
        return localStorage == null? null: localStorage.readLogs();
    }
}
