/*
 * Throws AssertionError when a day index is outside 0 to 6 or a named value is null.
 */
package app.util;

public final class Checks {
    public static void checkRange(int dayOfWeek) {
        if (dayOfWeek < 0 || dayOfWeek > 6) {
            throw new AssertionError(dayOfWeek + " is out of range 0...6");
        }
    }

    public static void checkNotNull(Object o, String name) {
        if (o == null) {
            throw new AssertionError(name + " is null");
        }
    }
}
