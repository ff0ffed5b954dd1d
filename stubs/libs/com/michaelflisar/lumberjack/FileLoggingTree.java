// Stand-in for Lumberjack's FileLoggingTree (com.michaelflisar.lumberjack is not served by the
// registry): a Timber tree that appends each entry, formatted by L's formatter, to numbered log
// files of a FileLoggingSetup. When the current file reaches the size limit the files are shifted
// (1 -> 2 -> ...) and the oldest beyond logsToKeep is deleted.
package com.michaelflisar.lumberjack;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import timber.log.Timber;

public class FileLoggingTree extends Timber.DebugTree {

    /**
     * Decides which entries are written; null writes all.
     */
    public interface LogFilter {
        boolean isLogged(int priority, String tag);
    }

    private final boolean enabled;
    private final FileLoggingSetup setup;
    private final LogFilter filter;

    public FileLoggingTree(boolean enabled, FileLoggingSetup setup, LogFilter filter) {
        this.enabled = enabled;
        this.setup = setup;
        this.filter = filter;
    }

    @Override
    protected final void log(int priority, String tag, String message, Throwable t) {
        if (!enabled || (filter != null && !filter.isLogged(priority, tag))) {
            return;
        }
        doLog(priority, tag, message, t);
    }

    /**
     * Writes one entry; the message already holds the throwable's stack trace (added by Timber).
     */
    protected void doLog(int priority, String tag, String message, Throwable t) {
        String line = L.getLogFormatter().format(priority, tag, message);
        synchronized (FileLoggingTree.class) {
            try {
                File current = setup.file(1);
                File folder = current.getParentFile();
                if (folder != null && !folder.exists() && !folder.mkdirs()) {
                    throw new IOException("Cannot create " + folder);
                }
                if (current.exists() && current.length() >= setup.fileSizeLimitBytes) {
                    rotate();
                }
                Writer writer = new OutputStreamWriter(new FileOutputStream(current, true), Charset.forName("UTF-8"));
                try {
                    writer.write(line);
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                Log.e("FileLoggingTree", "Cannot write log file", e);
            }
        }
    }

    private void rotate() {
        File oldest = setup.file(setup.logsToKeep);
        if (oldest.exists()) {
            oldest.delete();
        }
        for (int i = setup.logsToKeep - 1; i >= 1; i--) {
            File file = setup.file(i);
            if (file.exists()) {
                file.renameTo(setup.file(i + 1));
            }
        }
        // With one file kept, the full file is simply started afresh.
        File current = setup.file(1);
        if (current.exists()) {
            current.delete();
        }
    }
}
