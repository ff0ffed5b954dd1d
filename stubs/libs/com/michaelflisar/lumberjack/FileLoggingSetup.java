// Stand-in for Lumberjack's FileLoggingSetup (com.michaelflisar.lumberjack is not served by the
// registry): where the log files go, how large each may grow and how many are kept. Files are
// <folder>/<fileName><n>.<extension>, n = 1 being the file currently written.
package com.michaelflisar.lumberjack;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class FileLoggingSetup {

    String folder;
    String fileName = "log";
    String fileExtension = "log";
    int logsToKeep = 1;
    long fileSizeLimitBytes = 1024 * 1024;

    public FileLoggingSetup(Context context) {
        this.folder = new File(context.getFilesDir(), "logs").getAbsolutePath();
    }

    public FileLoggingSetup withFileExtension(String extension) {
        this.fileExtension = extension;
        return this;
    }

    public FileLoggingSetup withLogsToKeep(int logsToKeep) {
        this.logsToKeep = Math.max(1, logsToKeep);
        return this;
    }

    public FileLoggingSetup withFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public FileLoggingSetup withFolder(String folder) {
        this.folder = folder;
        return this;
    }

    /**
     * A size such as "500KB", "2MB" or "1GB"; once the current file reaches it a new one is begun.
     */
    public FileLoggingSetup withNumberedFileSizeLimit(String sizeLimit) {
        this.fileSizeLimitBytes = parseSize(sizeLimit);
        return this;
    }

    File file(int number) {
        return new File(folder, fileName + number + "." + fileExtension);
    }

    private static long parseSize(String size) {
        String s = size.trim().toUpperCase(Locale.US);
        long factor = 1;
        if (s.endsWith("KB")) {
            factor = 1024L;
        } else if (s.endsWith("MB")) {
            factor = 1024L * 1024L;
        } else if (s.endsWith("GB")) {
            factor = 1024L * 1024L * 1024L;
        }
        String digits = s.replaceAll("[^0-9]", "");
        return Long.parseLong(digits) * factor;
    }
}
