package app.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.UnderlineSpan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helper class that helps formatting time.
 */
public final class TimeFormatter {

    public static Spannable underline(String str) {
        Spannable sOut = new SpannableString(str);
        sOut.setSpan(new UnderlineSpan(), 0, sOut.length(), 0);
        return sOut;
    }

    /**
     * Reads index dayOfWeek + 1, or dayOfWeek + 2 when firstDayOfWeekIsMonday. An index past the
     * array end wraps to 1: with 8 entries and Monday first, 6 gives 8, which becomes 1. An empty
     * entry makes substring throw.
     */
    public static String getDayName(int dayOfWeek, boolean firstDayOfWeekIsMonday, String[] shortWeekdays) {
        int dayOfWeekHumanReadable = dayOfWeek + (firstDayOfWeekIsMonday ? 2 : 1);
        if (dayOfWeekHumanReadable >= shortWeekdays.length) {
            dayOfWeekHumanReadable = 1;
        }
        String localizedShortName = shortWeekdays[dayOfWeekHumanReadable];
        // capitalize first character
        return localizedShortName.substring(0, 1).toUpperCase() + localizedShortName.substring(1);
    }

    public static String formatMinutes(Context context, int minutes) {
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        if (is24HourFormat) {
            // minutes counts from midnight. 615 prints 10:15, and 1440 prints 0:00 instead of
            // 24:00.
            int hours = minutes / 60;
            int pureMinutes = minutes % 60;
            if (hours >= 24) {
                // for 24 hour format adjust 24 to 0
                hours = 0;
            }
            // Locale.US keeps ASCII digits whatever the device locale.
            return String.format(Locale.US, "%d:%02d", hours, pureMinutes);
        } else {
            // in 12 hour format let the locale formatter produce the AM/PM time from a calendar set to the minutes
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Calendar is lenient by default, so minutes above 59 roll into hours: 615 becomes
            // 10:15 AM.
            cal.set(Calendar.MINUTE, minutes);

            return new SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(cal.getTime());
        }
    }
    /**
     * Formats a timestamp into relative time description.
     *
     * @param context   Context to use
     * @param timeAgoMs Timestamp (in miliseconds) that will be used to compared to
     *                  system current time to get relative time description
     * @return Relative time in human readable format on current locale's language.
     */
    public static String getRelativeTime(Context context, long timeAgoMs) {
        // Times under a minute old are shown at minute resolution. Times older than a week show an
        // absolute date instead of a relative phrase.
        return DateUtils.getRelativeDateTimeString(context, timeAgoMs,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
