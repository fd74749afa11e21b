/*
 * Checks TimeFormatter under the en-US locale, switching the system 12/24 hour setting per test:
 * minute counts shown as clock times, relative phrases against a fixed framework clock, and short
 * day names for both week starts.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateUtils;

import org.robolectric.RuntimeEnvironment;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class TimeFormatterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formatMinutesIn24HourFormatShowsMidnightAsZero() {
        // 615 minutes is 10:15; 1440, the end of the day, wraps to 0:00.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("10:15", TimeFormatter.formatMinutes(context, 615));
        assertEquals("0:00", TimeFormatter.formatMinutes(context, 1440));
    }

    @Test
    public void formatMinutesIn12HourFormat() {
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        // 1335 minutes is 22:15, shown as 10:15 PM; 1440 wraps to midnight, 12:00 AM.
        assertEquals("10:15 PM", TimeFormatter.formatMinutes(context, 1335));
        assertEquals("12:00 AM", TimeFormatter.formatMinutes(context, 1440));
    }

    @Test
    public void getRelativeTimeIsAPhraseWithinAWeekAndADateBeyond() {
        // The framework's clock, which DateUtils compares against: 15 June 2026, noon.
        Calendar now = Calendar.getInstance();
        now.set(2026, Calendar.JUNE, 15, 12, 0, 0);
        // The framework clock and time share one value, so the relative phrases do not drift.
        SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
        long time = now.getTimeInMillis();
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertEquals("3 hr. ago, 9:00\u202fAM", TimeFormatter.getRelativeTime(context, time - 3 * DateUtils.HOUR_IN_MILLIS));
        // Thirty days back is beyond a week, so a month and day replace the phrase.
        assertEquals("May 16, 12:00\u202fPM", TimeFormatter.getRelativeTime(context, time - 30 * DateUtils.DAY_IN_MILLIS));
    }

    @Test
    public void getDayNameInBothOrders() {
        // getShortWeekdays is indexed by Calendar's day constants, Sunday first, so getDayName has
        // to map the plan's 0-based day onto that.
        String[] shortWeekdays = new DateFormatSymbols(Locale.US).getShortWeekdays();
        // Monday first: 0 is Monday and 6 is Sunday. Sunday first: 0 is Sunday and 6 is Saturday.
        assertEquals("Mon", TimeFormatter.getDayName(0, true, shortWeekdays));
        assertEquals("Sun", TimeFormatter.getDayName(6, true, shortWeekdays));
        assertEquals("Sun", TimeFormatter.getDayName(0, false, shortWeekdays));
        assertEquals("Sat", TimeFormatter.getDayName(6, false, shortWeekdays));
    }
}
