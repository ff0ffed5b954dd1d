/*
 * Writes app log lines to rotating text files in internal storage, but only entries whose tag
 * contains "optix.beacons". The static create method is the entry point: it installs a global
 * Lumberjack line formatter and then calls the private constructor. The constructor takes its file
 * settings from fileLoggingSetup, which keeps three files under the app's files/logs folder and
 * gives each a 2MB size label.
 */
package prilatia.net.optixapp.logging;

import android.support.annotation.IntRange;
import android.support.annotation.StringDef;
import android.text.TextUtils;

import com.michaelflisar.lumberjack.FileLoggingSetup;
import com.michaelflisar.lumberjack.FileLoggingTree;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.lumberjack.formatter.DefaultLogFormatter;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import prilatia.net.optixapp.PrilatiaApplication;

public class AppFileLoggingTree extends FileLoggingTree {

    /**
     * These annotations have source retention, so they are only lint checks. A caller passing any
     * other string still compiles and runs.
     */
    @StringDef({TWO_MB, FIVE_MB, TEN_MB})
    @Retention(RetentionPolicy.SOURCE)
    @interface FileSize {}

    public static final String TWO_MB = "2MB";
    public static final String FIVE_MB = "5MB";
    public static final String TEN_MB = "10MB";

    public static AppFileLoggingTree create(PrilatiaApplication application) {
        final int logLinesPerFile = 1000;
        final boolean useDateTime = true;
        final boolean indentLogMessages = true;
        // The formatter is set globally on L, so it affects all Lumberjack logging in the process,
        // not just this tree. It is installed before the tree is built.
        L.setLogFormatter(new DefaultLogFormatter(logLinesPerFile, useDateTime, indentLogMessages));

        return new AppFileLoggingTree(application);
    }

    public static FileLoggingSetup fileLoggingSetup(PrilatiaApplication application) {
        //number of files for which logs are kept
        final int NUM_LOGS = 3;

        //size limit of each log file
        final String SIZE_LIMIT = TWO_MB;

        //files are stored at phone's internal storage, with the following path
        // /data/data/[package-name]/files/logs/net.prilatia.optixapp-logs1.txt
        return createFileLoggingSetup(application, NUM_LOGS, SIZE_LIMIT);
    }

    /**
     * The IntRange and FileSize annotations are checked only by lint. Nothing here rejects a count
     * outside 1 to 10, or an unlisted size string, at run time.
     */
    private static FileLoggingSetup createFileLoggingSetup(PrilatiaApplication application,
                                                           final @IntRange(from = 1, to = 10) int NUM_LOGS,
                                                           final @FileSize String SIZE_LIMIT) {

       return new FileLoggingSetup(application).withFileExtension("txt")
                .withLogsToKeep(NUM_LOGS)
                .withFileName("net.prilatia.optixapp-logs")
                .withFolder(new File(application.getFilesDir(), "logs").getAbsolutePath())
                .withNumberedFileSizeLimit(SIZE_LIMIT);
    }

    private AppFileLoggingTree(PrilatiaApplication application) {
        super(true, fileLoggingSetup(application), null);
    }

    @Override
    protected void doLog(int priority, String tag, String message, Throwable t) {
        // An entry with a null or empty tag, or a tag without "optix.beacons", is dropped silently
        // and never reaches the file.
        if(!TextUtils.isEmpty(tag) && tag.contains("optix.beacons")){
            super.doLog(priority, tag, message, t);
        }
    }

}
