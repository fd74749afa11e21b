/*
 * Stand-in for the event logger of Play services measurement (not served here): it writes each
 * event to Logcat.
 */
package measurement;

import android.os.Bundle;
import android.util.Log;

public final class EventLogger {
    static final String TAG = "AppMeasurement";

    public void logEvent(String origin, String name, Bundle params) {
        Log.i(TAG, "Event: origin=" + origin + ", name=" + name + ", params=" + params);
    }
}
