package app.prefs;

import com.orhanobut.logger.Logger;

/**
 * Debug logging through the Logger library, so whatever adapter the Application installs decides
 * what is printed (it keeps output switched off). The short names are the forms callers use; all
 * of them end in log(tag, message).
 */
public class LogUtils {

    public static void log(String tag, Object message) {
        // Logger.d(Object) prints the value as it is; the String overload would read it as a
        // format string.
        Logger.d((Object) (tag + " " + message));
    }

    public static void log(Object message) {
        Logger.d((Object) String.valueOf(message));
    }

    public static void debug(Object message) {
        log(message);
    }

    public static void debug(String tag, Object message) {
        log(tag, message);
    }

    public static void info(String message) {
        log(message);
    }

    public static void error(String tag, Object message) {
        log(tag, message);
    }

    public static void logDebug(String message) {
        log(message);
    }

    public static void logError(String message) {
        log(message);
    }

    public static void logInfo(String message) {
        log(message);
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void logWithTag(String tag, Object message) {
        log(tag, message);
    }

    public static void print(Object message) {
        log(message);
    }
}
