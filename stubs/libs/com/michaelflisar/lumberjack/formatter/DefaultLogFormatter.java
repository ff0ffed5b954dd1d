// Stand-in for Lumberjack's DefaultLogFormatter (com.michaelflisar.lumberjack is not served by the
// registry): turns a log entry into the line written to a log file.
package com.michaelflisar.lumberjack.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DefaultLogFormatter {

    private final int logLinesPerFile;
    private final boolean useDateTime;
    private final boolean indentLogMessages;

    /**
     * @param logLinesPerFile   at most this many lines of one message are written (0 or less: all)
     * @param useDateTime       prefix each entry with its date and time
     * @param indentLogMessages indent the continuation lines of a multi-line message
     */
    public DefaultLogFormatter(int logLinesPerFile, boolean useDateTime, boolean indentLogMessages) {
        this.logLinesPerFile = logLinesPerFile;
        this.useDateTime = useDateTime;
        this.indentLogMessages = indentLogMessages;
    }

    public String format(int priority, String tag, String message) {
        StringBuilder prefix = new StringBuilder();
        if (useDateTime) {
            prefix.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())).append(' ');
        }
        prefix.append(level(priority)).append('/').append(tag != null ? tag : "").append(": ");

        String[] lines = (message != null ? message : "").split("\n");
        int count = logLinesPerFile > 0 ? Math.min(lines.length, logLinesPerFile) : lines.length;
        StringBuilder out = new StringBuilder(prefix);
        String indent = indentLogMessages ? spaces(prefix.length()) : "";
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                out.append('\n').append(indent);
            }
            out.append(lines[i]);
        }
        return out.append('\n').toString();
    }

    private static String level(int priority) {
        switch (priority) {
            case 2: return "V";
            case 3: return "D";
            case 4: return "I";
            case 5: return "W";
            case 6: return "E";
            case 7: return "A";
            default: return String.valueOf(priority);
        }
    }

    private static String spaces(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }
}
