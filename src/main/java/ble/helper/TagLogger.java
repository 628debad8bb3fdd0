/*
 * Writes debug, error, info and warn lines to the Android log when the single enabled flag is on,
 * and drops null messages. The log tag carries the fixed tag plus the caller's simple class name,
 * method and line number, found through getCallerElement. The message goes in as the log text.
 */
package ble.helper;

import android.util.Log;

public class TagLogger {
    private static String tag = "lhzhsdk";
    private static boolean enabled = false;

    public static StackTraceElement getCallerElement() {
        // Index 3 skips getStackTrace, this method and the log method, landing on the code that
        // called logDebug and the other log methods.
        return Thread.currentThread().getStackTrace()[3];
    }

    private static String formatLocation(StackTraceElement element) {
        String className = element.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);

        String methodName = element.getMethodName();
        int lineNumber = element.getLineNumber();

        String location = String.format("%s.%s(L:%d)", className, methodName, lineNumber);
        return TagLogger.tag + ":" + location;
    }

    public static void logDebug(String msg) {
        if (enabled && msg != null) {
            Log.d(formatLocation(getCallerElement()), msg);
        }
    }

    public static void setEnabled(boolean enabled) {
        TagLogger.enabled = enabled;
    }

    public static void logError(String msg) {
        if (enabled && msg != null) {
            Log.e(formatLocation(getCallerElement()), msg);
        }
    }

    public static void logInfo(String msg) {
        if (enabled && msg != null) {
            Log.i(formatLocation(getCallerElement()), msg);
        }
    }

    public static void logWarn(String msg) {
        if (enabled && msg != null) {
            Log.w(formatLocation(getCallerElement()), msg);
        }
    }
}
