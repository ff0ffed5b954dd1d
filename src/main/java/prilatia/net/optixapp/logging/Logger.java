/*
 * Implements the SLF4J logger interface on top of the Android system log, with its own level
 * threshold and an on/off switch. Every public level method funnels into prepareMessageAndLog.
 * That method checks the threshold, fills {} placeholders through SLF4J's MessageFormatter and
 * calls the matching android.util.Log method under one shared tag. When a LocalStorageHelper is
 * set and enabled, it also appends the same text to the local file. Each emitted line starts with
 * the calling class, method and line, found by scanning the current stack for this logger's name.
 */
package prilatia.net.optixapp.logging;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * This class is based on the AndroidLogger class from the SLF4J Android version.
 * The only difference is that the log level for each logger can be set here.
 * <p/>
 * A simple implementation that delegates all log requests to the Android system log.
 *
 */

public class Logger extends MarkerIgnoringBase {

    /**
     * Maps each level to an android.util.Log priority, from VERBOSE 2 up to ASSERT 7.
     * isLevelEnabled compares these numbers, so the order of the values here sets the filtering.
     */
    private enum LogLevel{
        TRACE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR),
        WTF(Log.ASSERT);

        private final int androidLevel;
        LogLevel(int androidLevel){
            this.androidLevel = androidLevel;
        }

        public int androidLogLevel(){
            return this.androidLevel;
        }
    }

    private static final String LOG_TAG = "PRILATIA-APP";

    /**
     * determineCaller returns this when no stack frame matches. Its empty names and zero line make
     * the prefix read "[::0] ".
     */
    private static final StackTraceElement NOT_FOUND = new StackTraceElement("", "", "", 0);
    private static final String NO_MESSAGE = "";
    /**
     * Threshold is inclusive: a level is emitted only if its priority is at or above this one,
     * so the default TRACE emits every level.
     */
    private LogLevel currentLoggingLevel;
    /**
     * Compiled once from the logger name. It matches that class and any class whose name continues
     * with one or more $, so a logger named a.b.Foo also matches frames from a.b.Foo$1.
     */
    private final Pattern classNamePattern;

    /**
     * Stays null until setLocalStorage is called. While null, messages go only to the Android log.
     */
    private LocalStorageHelper localStorage;
    public void setLocalStorage(LocalStorageHelper localStorage){
        this.localStorage = localStorage;
    }

    /**
     * Checked before the level threshold. While this is false, nothing is logged at any level,
     * including to local storage.
     */
    private boolean loggingEnabled = true;


    public Logger(String name) {
        this(name, LogLevel.TRACE);
    }

    public Logger(String name, LogLevel logLevel) {
        // name is the field inherited from the SLF4J base class and is what getName returns. The
        // caller pattern below is built from it, so it should be the calling class's full name.
        this.name = name;
        classNamePattern = Pattern.compile(String.format("%s(\\$+.*)?", name));
        currentLoggingLevel = logLevel;
    }

    public void setLogLevel(LogLevel level){
        currentLoggingLevel = level;
    }

    public void enable(){
        loggingEnabled = true;
    }

    public void disable(){
        loggingEnabled = false;
    }

    private boolean isLevelEnabled(LogLevel level){
        // Example: with level DEBUG (3), INFO (4) and DEBUG (3) pass while TRACE (2) is
        // dropped.
        return loggingEnabled && level.androidLogLevel() >= currentLoggingLevel.androidLogLevel();
    }

    public boolean isTraceEnabled() {
        return isLevelEnabled(LogLevel.TRACE);
    }

    public void trace(String msg) {
        prepareMessageAndLog(LogLevel.TRACE, msg);
    }

    public void trace(String format, Object param1) {
        prepareMessageAndLog(LogLevel.TRACE, format, param1);
    }

    public void trace(String format, Object param1, Object param2) {
        prepareMessageAndLog(LogLevel.TRACE, format, param1, param2);
    }

    public void trace(String format, Object... argArray) {
        prepareMessageAndLog(LogLevel.TRACE, format, argArray);
    }

    /**
     * The throwable travels in the varargs array. MessageFormatter treats a trailing Throwable
     * that no {} consumes as the exception, so it reaches Log with its stack trace instead of
     * being printed into the text.
     */
    public void trace(String msg, Throwable t) {
        prepareMessageAndLog(LogLevel.TRACE, msg, t);
    }

    public boolean isDebugEnabled() {
        return isLevelEnabled(LogLevel.DEBUG);
    }

    public void debug(String msg) {
        prepareMessageAndLog(LogLevel.DEBUG, msg);
    }

    public void debug(String format, Object param1) {
        prepareMessageAndLog(LogLevel.DEBUG, format, param1);
    }

    public void debug(String format, Object param1, Object param2) {
        prepareMessageAndLog(LogLevel.DEBUG, format, param1, param2);
    }

    public void debug(String format, Object... argArray) {
        prepareMessageAndLog(LogLevel.DEBUG, format, argArray);
    }

    public void debug(String msg, Throwable t) {
        prepareMessageAndLog(LogLevel.DEBUG, msg, t);
    }

    public boolean isInfoEnabled() {
        return isLevelEnabled(LogLevel.INFO);
    }

    public void info(String msg) {
        prepareMessageAndLog(LogLevel.INFO, msg);
    }

    public void info(String format, Object arg) {
        prepareMessageAndLog(LogLevel.INFO, format, arg);
    }

    public void info(String format, Object arg1, Object arg2) {
        prepareMessageAndLog(LogLevel.INFO, format, arg1, arg2);
    }

    public void info(String format, Object... argArray) {
        prepareMessageAndLog(LogLevel.INFO, format, argArray);
    }

    public void info(String msg, Throwable t) {
        prepareMessageAndLog(LogLevel.INFO, msg, t);
    }

    public boolean isWarnEnabled() {
        return isLevelEnabled(LogLevel.WARN);
    }

    public void warn(String msg) {
        prepareMessageAndLog(LogLevel.WARN, msg);
    }

    public void warn(String format, Object arg) {
        prepareMessageAndLog(LogLevel.WARN, format, arg);
    }

    public void warn(String format, Object... argArray) {
        prepareMessageAndLog(LogLevel.WARN, format, argArray);
    }

    public void warn(String format, Object arg1, Object arg2) {
        prepareMessageAndLog(LogLevel.WARN, format, arg1, arg2);
    }

    public void warn(String msg, Throwable t) {
        prepareMessageAndLog(LogLevel.WARN, msg, t);
    }

    public boolean isErrorEnabled() {
        return isLevelEnabled(LogLevel.ERROR);
    }

    public void error(String msg) {
        prepareMessageAndLog(LogLevel.ERROR, msg);
    }

    public void error(String format, Object arg) {
        prepareMessageAndLog(LogLevel.ERROR, format, arg);
    }

    public void error(String format, Object arg1, Object arg2) {
        prepareMessageAndLog(LogLevel.ERROR, format, arg1, arg2);
    }

    public void error(String format, Object... argArray) {
        prepareMessageAndLog(LogLevel.ERROR, format, argArray);
    }

    public void error(String msg, Throwable t) {
        prepareMessageAndLog(LogLevel.ERROR, msg, t);
    }

    public boolean isWtfEnabled() {
        return isLevelEnabled(LogLevel.WTF);
    }

    public void wtf(String msg) {
        prepareMessageAndLog(LogLevel.WTF, msg);
    }

    public void wtf(String format, Object arg) {
        prepareMessageAndLog(LogLevel.WTF, format, arg);
    }

    public void wtf(String format, Object arg1, Object arg2) {
        prepareMessageAndLog(LogLevel.WTF, format, arg1, arg2);
    }

    public void wtf(String format, Object... argArray) {
        prepareMessageAndLog(LogLevel.WTF, format, argArray);
    }

    public void wtf(String msg, Throwable t) {
        prepareMessageAndLog(LogLevel.WTF, msg, t);
    }

    private void prepareMessageAndLog(LogLevel level, String format, Object... arguments) {
        
        // Returning first means a filtered-out level skips formatting and both stack walks.
        if(!isLevelEnabled(level)) return;

        final FormattingTuple ft;
        final Throwable throwable;
        final String message;

        // For example, format "id={} n={}" with arguments 7 and 3 gives the message "id=7 n=3" and
        // a null throwable.
        if (arguments.length > 0) {
            ft = MessageFormatter.arrayFormat(format, arguments);
        } else {
            // With no arguments the format is used unchanged, so any literal {} stays in the text
            // and the throwable is null.
            ft = new FormattingTuple(format);
        }

        message = ft.getMessage();
        throwable = ft.getThrowable();

        switch (level) {
            case TRACE:
                logAndroidVerbose(message, throwable);
                break;
            case DEBUG:
                logAndroidDebug(message, throwable);
                break;
            case INFO:
                logAndroidInfo(message, throwable);
                break;
            case WARN:
                logAndroidWarning(message, throwable);
                break;
            case ERROR:
                logAndroidError(message, throwable);
                break;
            case WTF:
                logAndroidWtf(message, throwable);
                break;
        }

        // This runs after the Android call and checks both that storage is set and that it is
        // enabled. formattedMessage runs again here, so the stack is walked a second time for the
        // file entry.
        if(localStorage!=null && localStorage.isEnabled()){
            String messageToLog = formattedMessage(message);
            localStorage.writeLog(messageToLog);
        }
    }

    private void logAndroidVerbose(String message, Throwable throwable) {
        if (throwable == null) {
            Log.v(LOG_TAG, formattedMessage(message));
        } else {
            Log.v(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private void logAndroidDebug(String message, Throwable throwable) {
        if (throwable == null) {
            Log.d(LOG_TAG, formattedMessage(message));
        } else {
            Log.d(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private void logAndroidInfo(String message, Throwable throwable) {
        if (throwable == null) {
            Log.i(LOG_TAG, formattedMessage(message));
        } else {
            Log.i(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private void logAndroidWarning(String message, Throwable throwable) {
        if (throwable == null) {
            Log.w(LOG_TAG, formattedMessage(message));
        } else {
            Log.w(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private void logAndroidError(String message, Throwable throwable) {
        if (throwable == null) {
            Log.e(LOG_TAG, formattedMessage(message));
        } else {
            Log.e(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    private void logAndroidWtf(String message, Throwable throwable) {
        if (throwable == null) {
            Log.wtf(LOG_TAG, formattedMessage(message));
        } else {
            Log.wtf(LOG_TAG, formattedMessage(message), throwable);
        }
    }

    /**
     * Prefixes the message with the class name, method name and line number of the calling code.
     *
     * @param message The message passed to us.
     * @return The updated message to use.
     */
    private String formattedMessage(String message) {
        StackTraceElement caller = determineCaller();
        StringBuilder classWithMethodName = new StringBuilder();
        classWithMethodName.append("[")
                .append(getClassNameOnly(caller.getClassName()))
                .append(":")
                .append(caller.getMethodName())
                .append(":")
                .append(caller.getLineNumber())
                .append("] ").append(message);
        return classWithMethodName.toString();
    }

    /**
     * This method takes in a given class name (Fully Qualified) and returns only the actual Class Name
     *
     * @param className is the FQCN
     * @return The Name of the class, stripped of package structure
     */
    private static String getClassNameOnly(String className) {
        // For example, "a.b.Foo$Inner" gives "Foo$Inner", and a name with no dot is returned
        // unchanged.
        final int lastDotPos = className.lastIndexOf('.');

        if (lastDotPos == -1) {
            return className;
        }

        return className.substring(lastDotPos + 1);
    }

    /**
     * Cycle through our stack trace to find the calling method
     */
    private StackTraceElement determineCaller() {
        // The exception is never thrown; it only captures the current call stack, innermost frame
        // first. The first frame whose class matches the logger's name is the nearest call site in
        // that class.
        final IllegalStateException exception = new IllegalStateException();
        final StackTraceElement[] stackTrace = exception.getStackTrace();
        for (StackTraceElement stackTraceElement : stackTrace) {
            final String stackClassName = stackTraceElement.getClassName();
            final Matcher classNameMatcher = classNamePattern.matcher(stackClassName);
            if (classNameMatcher.matches()) {
                return stackTraceElement;
            }
        }
        return NOT_FOUND;
    }

}
