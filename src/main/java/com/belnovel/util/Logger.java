/*
 * Writes messages to the Android log, tagged with the class and method of the code that called the
 * logger. Output happens only when both this instance's flag and the static global flag are true.
 * The caller is found by walking a fresh stack trace past this class's frames. All writes across
 * instances share one static lock, so log calls from different threads are serialized.
 */
package com.belnovel.util;

import android.util.Log;

public class Logger {

    private static final Object lock = new Object();
    private boolean enabled = true;
    /**
     * This starts false, so no logger writes anything until it is set to true.
     */
    private static boolean globalEnabled = false;

    public Logger(boolean enabled)
    {
        this.enabled = enabled;
    }

    private static boolean isNullOrEmpty(String str) {
        if(str == null || str.length() == 0)
            return true;
        return false;
    }

    public boolean isLoggable()
    {
        return globalEnabled && enabled;
    }

    /**
     * Returns "Class::method()" for the first frame outside this logger, or "<unknown>" when no
     * such frame exists.
     */
    private String describeCaller(int stackOffset)
    {
        StackTraceElement stackTraceElement = findCaller();

        if(stackTraceElement == null)
            return "<unknown>";

        String callerClassName = stackTraceElement.getClassName();
        String callerMethodName = stackTraceElement.getMethodName();
        return String.format("%s::%s()", callerClassName, callerMethodName);
    }

    private StackTraceElement findCaller()
    {
        // The trace starts at this method, so the logger's own frames come before the caller's
        // frame.
        final StackTraceElement[] ste = new Throwable().getStackTrace();
        int i;

        // advance to the first frame of this class
        for(i = 0; i < ste.length; ++i)
        {
            if(ste[i].getClassName().equals(this.getClass().getName()))
                break;
        }

        // skip calls between this frame and the caller
        for(; i < ste.length; ++i)
        {
            if(!ste[i].getClassName().equals(this.getClass().getName()))
                break;
        }

        // Running off the end means every frame belonged to this class, which gives null.
        if(i < ste.length)
            return ste[i];
        else
            return null;
    }

    // synchronized versions of android.Log
    private void logInfo(String tag, String msg)
    {
        // The enabled check comes before taking the lock, so disabled loggers never contend for
        // it.
        if(isLoggable()) {
            synchronized (lock) {
                // A null or empty message is logged as "-".
                if(isNullOrEmpty(msg))
                    msg = "-";
                Log.i(tag, msg);
            }
        }
    }

    private void logError(String tag, String msg)
    {
        if(isLoggable()) {
            synchronized (lock) {
                if(msg == null || msg.length() == 0)
                    msg = "-";
                Log.e(tag, msg);
            }
        }
    }

    private void logDebug(String tag, String msg)
    {
        if(isLoggable()) {
            synchronized (lock) {
                if(msg == null || msg.length() == 0)
                    msg = "-";
                Log.d(tag, msg);
            }
        }
    }

    private void logWarning(String tag, String msg)
    {
        if(isLoggable()) {
            synchronized (lock) {
                if(msg == null || msg.length() == 0)
                    msg = "-";
                Log.w(tag, msg);
            }
        }
    }

    private void debugFromCaller(String msg, int stackOffset)
    {
        logDebug(describeCaller(stackOffset), msg);
    }

    private void warnFromCaller(String msg, int stackOffset)
    {
        logWarning(describeCaller(stackOffset), msg);
    }

    private void errorFromCaller(String msg, int stackOffset)
    {
        logError(describeCaller(stackOffset), msg);
    }

    private void infoFromCaller(String msg, int stackOffset)
    {
        logInfo(describeCaller(stackOffset), msg);
    }

    public void debug(String message) {
        debugFromCaller(message, 6);
    }

    public void info(String message) {
        infoFromCaller(message, 6);
    }

    public void warn(String message) {
        warnFromCaller(message, 6);
    }

    public void error(String message) {
        errorFromCaller(message, 6);
    }

    /**
     * Formatting runs before the enabled check, so it costs time even when logging is off, and a
     * bad pattern throws IllegalFormatException.
     */
    public void errorFormatted(String formatString, Object... args) {
        String message = String.format(formatString, args);
        error(message);
    }

    public void logException(java.lang.Exception e) {
        // If e is null, getMessage throws NullPointerException, the empty catch swallows it, and
        // this placeholder is logged; a null message from e is logged as "-".
        String message = "UnsupportedOperationException";
        try {
            message = e.getMessage();
            // The stack trace is printed to standard error even when logging is disabled.
            e.printStackTrace();
        }
        catch (Exception de) {}
        errorFromCaller(message, 6);
    }

    // two-digit hex strings for every byte value, each followed by a space
    private static final String hexStrings[] = new String[256];

    static {
        for(int i=0; i<16; ++i) {
            // Values below 16 get a leading zero, so 10 gives "0a " while 255 gives "ff ".
            hexStrings[i] = "0" + Integer.toHexString(i) + " ";
        }

        for(int i=16; i<256; ++i) {
            hexStrings[i] = Integer.toHexString(i) + " ";
        }
    }
}
