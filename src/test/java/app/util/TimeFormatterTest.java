package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.text.DateFormatSymbols;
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
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("10:15", TimeFormatter.formatMinutes(context, 615));
        assertEquals("0:00", TimeFormatter.formatMinutes(context, 1440));
    }

    @Test
    public void formatMinutesIn12HourFormat() {
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertEquals("10:15 PM", TimeFormatter.formatMinutes(context, 1335));
        assertEquals("12:00 AM", TimeFormatter.formatMinutes(context, 1440));
    }

    @Test
    public void getDayNameInBothOrders() {
        String[] shortWeekdays = new DateFormatSymbols(Locale.US).getShortWeekdays();
        assertEquals("Mon", TimeFormatter.getDayName(0, true, shortWeekdays));
        assertEquals("Sun", TimeFormatter.getDayName(6, true, shortWeekdays));
        assertEquals("Sun", TimeFormatter.getDayName(0, false, shortWeekdays));
        assertEquals("Sat", TimeFormatter.getDayName(6, false, shortWeekdays));
    }
}
