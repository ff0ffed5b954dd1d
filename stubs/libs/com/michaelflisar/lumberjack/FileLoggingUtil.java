// Stand-in for Lumberjack's FileLoggingUtil (com.michaelflisar.lumberjack is not served by the
// registry): lists the log files of a setup.
package com.michaelflisar.lumberjack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileLoggingUtil {

    private FileLoggingUtil() {
    }

    /**
     * The absolute paths of the setup's log files that exist, newest first.
     */
    public static List<String> getAllExistingLogFiles(FileLoggingSetup setup) {
        List<String> files = new ArrayList<>();
        for (int i = 1; i <= setup.logsToKeep; i++) {
            File file = setup.file(i);
            if (file.exists()) {
                files.add(file.getAbsolutePath());
            }
        }
        return files;
    }
}
