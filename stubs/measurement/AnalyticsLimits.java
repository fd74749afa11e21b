/*
 * Stand-in for the measurement limits of Play services (not served here).
 */
package measurement;

public final class AnalyticsLimits {
    private static final int DEFAULT_MAX_EVENT_NAME_LENGTH = 40;
    private static int maxEventNameLength;

    public static void ensureConfigLoaded() {
        if (maxEventNameLength == 0) {
            maxEventNameLength = DEFAULT_MAX_EVENT_NAME_LENGTH;
        }
    }

    public static int getMaxEventNameLength() {
        ensureConfigLoaded();
        return maxEventNameLength;
    }
}
