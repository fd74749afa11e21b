/*
 * Stand-in for the measurement runtime of Play services (not served here): it gives the name
 * checks and the event logger.
 */
package measurement;

public final class MeasurementRuntime {
    private final MeasurementUtils utils = new MeasurementUtils();
    private final EventLogger eventLogger = new EventLogger();

    public MeasurementUtils getUtils() {
        return utils;
    }

    public EventLogger getEventLogger() {
        return eventLogger;
    }
}
