/*
 * Stand-in for the parameter sanitizer of Play services measurement (not served here).
 */
package measurement;

public final class ParamSanitizer {
    /**
     * Cuts the value to maxLength characters, marking the cut with "..." when addEllipsis is set.
     */
    public static String truncate(String value, int maxLength, boolean addEllipsis) {
        if (value == null || value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength) + (addEllipsis ? "..." : "");
    }
}
