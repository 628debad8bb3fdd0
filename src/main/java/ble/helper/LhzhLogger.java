/*
 * Writes leveled Android log lines under one fixed tag. Each line starts with the caller's simple
 * class name, method and line number, plus the global prefix when it is set. Each level has its
 * own public flag, all false at start, and setEnabled sets all five together. Debug, error, info
 * and warn first pass the message to persist, which does nothing; verbose skips that step.
 */
package ble.helper;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志管理类
 */
public class LhzhLogger {
    /**
     * Static and shared by all callers; a null or empty prefix leaves the location unprefixed.
     */
    public static String prefix = "";

    private static final String TAG = "lhzhsdk";

    public static boolean debugEnabled = false,
            errorEnabled = false,
            infoEnabled = false,
            verboseEnabled = false,
            warnEnabled = false;

    public static StackTraceElement getCallerElement() {
        // Index 3 selects the caller of debug, info and the other public log methods, past
        // getStackTrace, this method and the logging method.
        return Thread.currentThread().getStackTrace()[3];
    }

    /**
     * 格式化日志信息
     */
    private static String formatLogMessage(StackTraceElement element) {
        String className = element.getClassName();
        // Keeps only the text after the last dot, so a.b.Foo becomes Foo. A name with no dot stays
        // whole because lastIndexOf returns -1.
        className = className.substring(className.lastIndexOf(".") + 1);

        String methodName = element.getMethodName();
        int lineNumber = element.getLineNumber();

        String location = String.format("%s.%s(L:%d)", className, methodName, lineNumber);
        if (TextUtils.isEmpty(prefix)) {
            return location;
        } else {
            return LhzhLogger.prefix + ":" + location;
        }
    }

    /**
     * 形式 ：用标准debug颜色打印
     */
    public static void debug(String message) {
        if (!debugEnabled)
            return;
        persist(message);
        Log.d(TAG, formatLogMessage(getCallerElement()) + " " + message);
    }

    public static void setEnabled(boolean enabled) {
        debugEnabled = enabled;
        errorEnabled = enabled;
        infoEnabled = enabled;
        verboseEnabled = enabled;
        warnEnabled = enabled;
    }

    public static void error(String message) {
        if (!errorEnabled)
            return;
        persist(message);
        Log.e(TAG, formatLogMessage(getCallerElement()) + " " + message);
    }

    public static void info(String message) {
        if (!infoEnabled)
            return;
        persist(message);
        Log.i(TAG, formatLogMessage(getCallerElement()) + " " + message);
    }

    public static void verbose(String message) {
        if (!verboseEnabled)
            return;
        Log.v(TAG, formatLogMessage(getCallerElement()) + " " + message);
    }

    public static void warn(String message) {
        if (!warnEnabled)
            return;
        persist(message);
        Log.w(TAG, formatLogMessage(getCallerElement()) + " " + message);
    }

    /**
     * 预留的日志存储入口，当前不做任何处理
     */
    private static void persist(String message) {

    }
}
