/*
 * Stand-in for the measurement name checks of Play services (not served here): it validates event
 * names and writes error events to Logcat.
 */
package measurement;

import android.util.Log;

public final class MeasurementUtils {
    public static final int ERROR_EMPTY_NAME = 1;
    public static final int ERROR_INVALID_NAME = 2;
    public static final int ERROR_NAME_TOO_LONG = 3;

    /**
     * 0 for a name of letters, digits and underscores that starts with a letter and is no longer
     * than the limit; an error code otherwise.
     */
    public int validateEventName(String name) {
        if (name == null || name.isEmpty()) {
            return ERROR_EMPTY_NAME;
        }
        if (!name.matches("[A-Za-z][A-Za-z0-9_]*")) {
            return ERROR_INVALID_NAME;
        }
        if (name.length() > AnalyticsLimits.getMaxEventNameLength()) {
            return ERROR_NAME_TOO_LONG;
        }
        return 0;
    }

    public void logErrorEvent(int errorCode, String paramName, String value, int length) {
        Log.w(EventLogger.TAG, "Error event: code=" + errorCode + ", " + paramName + "=" + value
                + ", length=" + length);
    }
}
