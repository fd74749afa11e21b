/*
 * Expands a list of schedules into a two-week array of minute slots, where each slot holds the
 * schedule covering that minute or null, and records whether any slot was filled.
 * ScheduleStore.nextModeChange reads the slots to find the next boundary between occupied and free
 * minutes. It then calls nextOccurrence to turn that slot's day, minute and week parity into a
 * wall-clock time, read against the clock field.
 */
package app.schedule;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Alows to see a schedule given 20160 slots, arranged like this for minutes m:
 * <ul>
 *     <li>m &lt; 10080 for odd weeks</li>
 *     <li>m &gt;= 10080 for even weeks</li>
 * </ul>
 */
public final class WeekTimeline {

    /**
     * 2 weeks * 7 days * 1440 minutes = 20160 slots.
     */
    public final Schedule[] slots = new Schedule[2 * 7 * 24 * 60];

    final boolean empty;

    private Clock clock = new Clock() {
        @Override
        public final long now() {
            return System.currentTimeMillis();
        }
    };

    public WeekTimeline(List<Schedule> schedules) {
        boolean empty = true;
        for (final Schedule schedule : schedules) {
            for (final int dayOfWeek : schedule.days) {
                // On overlapping minutes, later schedules in the list overwrite earlier ones. Days
                // outside 0..6 or minutes of 1440 and above spill into the next day's slots or
                // throw ArrayIndexOutOfBoundsException.
                for (int minuteOfDay = schedule.startMinutes; minuteOfDay < schedule.endMinutes; minuteOfDay++) {
                    if (schedule.getOddWeek()) {
                        slots[slotIndex(dayOfWeek, minuteOfDay, true)] = schedule;
                        empty = false;
                    }

                    if (schedule.getEvenWeek()) {
                        slots[slotIndex(dayOfWeek, minuteOfDay, false)] = schedule;
                        empty = false;
                    }
                }
            }
        }
        this.empty = empty;
    }

    /**
     * Example: Tuesday (1) at 08:30 (510) in an even week gives 10080 + 1440 + 510 = 12030.
     */
    public static int slotIndex(int dayOfWeek, int minuteOfDay, boolean oddWeek) {
        return (
                ((oddWeek) ? 0 : 1) * 7 * 24 * 60
                )
                + dayOfWeek * 24 * 60
                + minuteOfDay;
    }

    static boolean isFirstHalf(int slotIndex) {
        return slotIndex < (7 * 24 * 60);
    }

    final String dump() {
        final Set<Schedule> schedules = new HashSet<Schedule>();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                schedules.add(slots[i]);
            }
        }
        return schedules.toString();
    }

    /**
     * Moves the current time to the given weekday and minute, with seconds and milliseconds
     * zeroed. A time already past is pushed one week ahead, and a time that still lands on the
     * wrong week-of-year parity is pushed one more week. A time exactly equal to now counts as not
     * past.
     */
    final long nextOccurrence(int dayIndex, int minuteIndex, boolean oddWeek) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(clock.now());
        calendar.set(Calendar.DAY_OF_WEEK, calendarDays[dayIndex]);
        calendar.set(Calendar.HOUR_OF_DAY, minuteIndex / 60);
        calendar.set(Calendar.MINUTE, minuteIndex % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() < clock.now()) {
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
        }

        boolean actualWeekOdd = calendar.get(Calendar.WEEK_OF_YEAR) % 2 == 1;
        if ((oddWeek && !actualWeekOdd) || (!oddWeek && actualWeekOdd)) {
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * An inner class, so each instance is created through a timeline, as in timeline.new
     * ModeChange(...).
     */
    public final class ModeChange {
        public SoundState mode;
        public long timeMillis;

        ModeChange(SoundState mode, long timeMillis) {
            this.mode = mode;
            this.timeMillis = timeMillis;
        }
    }

    public interface Clock {
        long now();
    }

    /**
     * Maps the Monday-first day index from ScheduleStore.dayIndex back to Calendar constants.
     */
    private static final int[] calendarDays = {
            Calendar.MONDAY,
            Calendar.TUESDAY,
            Calendar.WEDNESDAY,
            Calendar.THURSDAY,
            Calendar.FRIDAY,
            Calendar.SATURDAY,
            Calendar.SUNDAY,
    };
}
