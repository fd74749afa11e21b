/*
 * Stand-in for the measurement limits of Play services (not served here): the limits are built
 * in, so there is no configuration to load.
 */
package measurement;

public final class AnalyticsLimits {
    private static final int MAX_EVENT_NAME_LENGTH = 40;

    public static void ensureConfigLoaded() {
        // The built-in limits need no loading.
    }

    public static int getMaxEventNameLength() {
        return MAX_EVENT_NAME_LENGTH;
    }
}
