/*
 * Covers ScheduleStore and WeekTimeline: how a minute of the two-week cycle maps to a slot, which
 * slots a schedule fills, when the next change of sound state falls, which schedules are dropped
 * as inactive, and how the plan file is read. Helpers build stores and schedules directly through
 * their fields, and check a ModeChange by weekday, hour and a time window around now.
 */
package app.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.util.ScheduleUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleStoreTest {

    /**
     * Fills the store's list directly, bypassing any filtering that removeInactive or loading
     * would apply.
     */
    private static ScheduleStore store(Schedule... schedules) {
        ScheduleStore store = new ScheduleStore();
        store.schedules.addAll(Arrays.asList(schedules));
        return store;
    }

    /**
     * start and end are minutes since midnight, odd and even pick the weeks, and days are 0-based
     * with 0 as Monday, as the next change tests show.
     */
    private static Schedule schedule(int start, int end, boolean odd, boolean even, int... days) {
        Schedule schedule = new Schedule(start, end, days);
        schedule.oddWeek = odd;
        schedule.evenWeek = even;
        return schedule;
    }

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * Accepts only a change to the given mode, at a full hour on the given weekday, no earlier
     * than one minute ago and less than 15 days ahead, which is enough to reach either half of the
     * two-week cycle.
     */
    private static void assertMoment(WeekTimeline.ModeChange change, SoundState mode, int calendarDay, int hour) {
        assertEquals(mode, change.mode);
        Calendar calendar = at(change.timeMillis);
        assertEquals(calendarDay, calendar.get(Calendar.DAY_OF_WEEK));
        assertEquals(hour, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, calendar.get(Calendar.MINUTE));
        assertTrue(change.timeMillis >= System.currentTimeMillis() - 60000);
        assertTrue(change.timeMillis < System.currentTimeMillis() + 15 * 24 * 3600 * 1000L);
    }

    @Test
    public void slotIndexPutsOddWeeksFirst() {
        // A slot index is the week half times 10080 (minutes in a week), plus the day times 1440,
        // plus the minute. Day 1 at 8:30 is 10080 + 1440 + 510 in an even week and 1440 + 510 in
        // an odd one.
        assertEquals(10080 + 1440 + 510, WeekTimeline.slotIndex(1, 510, false));
        assertEquals(1440 + 510, WeekTimeline.slotIndex(1, 510, true));
        // Indices below 10080 are the odd-week half.
        assertTrue(WeekTimeline.isFirstHalf(10079));
        assertFalse(WeekTimeline.isFirstHalf(10080));
    }

    @Test
    public void timelineFillsOnlyTheWeeksOfASchedule() {
        WeekTimeline timeline = new WeekTimeline(Arrays.asList(
                schedule(600, 660, true, false, 0), schedule(120, 180, false, true, 2)));
        assertFalse(timeline.empty);
        // Each schedule fills only its own weeks: minute 600 of day 0 is set in the odd half and
        // free in the even one.
        assertTrue(timeline.slots[WeekTimeline.slotIndex(0, 600, true)] != null);
        assertNull(timeline.slots[WeekTimeline.slotIndex(0, 600, false)]);
        // The end minute is exclusive: 600 to 660 fills 600 through 659, so 660 is free.
        assertNull(timeline.slots[WeekTimeline.slotIndex(0, 660, true)]);
        // 179 is the last minute of the even-week 120 to 180 block on day 2; the same minute range
        // stays free in the odd half.
        assertTrue(timeline.slots[WeekTimeline.slotIndex(2, 179, false)] != null);
        assertNull(timeline.slots[WeekTimeline.slotIndex(2, 150, true)]);
        // A schedule whose start equals its end fills nothing, so the timeline counts as empty.
        assertTrue(new WeekTimeline(Arrays.asList(schedule(600, 600, true, true, 0))).empty);
    }

    @Test
    public void nextModeChangeFromAFreeSlotTurnsSoundOff() {
        // A 10:00 to 11:00 block on every day of both weeks, with the search starting from day 0
        // at minute 0, which is free.
        WeekTimeline.ModeChange change = store(schedule(600, 660, true, true, 0, 1, 2, 3, 4, 5, 6))
                .nextModeChange(0, 0);
        assertMoment(change, SoundState.SOUND_OFF, Calendar.MONDAY, 10);
        // The change falls in a week of the same parity as the current one.
        assertEquals(ScheduleUtils.isOddWeek(), at(change.timeMillis).get(Calendar.WEEK_OF_YEAR) % 2 == 1);
    }

    @Test
    public void nextModeChangeFromABusySlotTurnsSoundOn() {
        // Starting inside the block on day 2 at 10:30, the next change is the block's end at
        // 11:00, a Wednesday.
        WeekTimeline.ModeChange change = store(schedule(600, 660, true, true, 0, 1, 2, 3, 4, 5, 6))
                .nextModeChange(2, 630);
        assertMoment(change, SoundState.SOUND_ON, Calendar.WEDNESDAY, 11);
    }

    @Test
    public void nextModeChangeRunsOverTheWeekEndIntoTheRightWeek() {
        // From day 6 at 12:00, past the only block, the search wraps to Monday 10:00, which must
        // fall in an odd week because the block is odd-only.
        WeekTimeline.ModeChange change = store(schedule(600, 660, true, false, 0)).nextModeChange(6, 720);
        assertMoment(change, SoundState.SOUND_OFF, Calendar.MONDAY, 10);
        assertEquals(1, at(change.timeMillis).get(Calendar.WEEK_OF_YEAR) % 2);
    }

    @Test
    public void nextModeChangeOfAnEmptyPlanIsNull() {
        // No schedules, or one schedule with no days, fill no slot, so there is no next change.
        assertNull(store().nextModeChange(0, 0));
        assertNull(store(schedule(600, 660, true, true)).nextModeChange(0, 0));
    }

    @Test
    public void removeInactiveDropsSchedulesThatFillNoSlot() {
        Schedule active = schedule(600, 660, false, true, 1);
        // Dropped: the schedule with no days and the one with neither week. Kept: the even-week
        // day 1 block.
        ScheduleStore store = store(schedule(600, 660, true, true), active, schedule(600, 660, false, false, 1));
        store.removeInactive();
        assertEquals(Arrays.asList(active), store.schedules);
    }

    @Test
    public void loadFromFileReadsAWrittenPlanAndMissingFileIsEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "plan.json");
        // A missing file yields an empty store, not null.
        assertTrue(ScheduleStore.loadFromFile(file).schedules.isEmpty());

        try (FileWriter writer = new FileWriter(file)) {
            // Schedule b has no days and is dropped on load. Schedule a keeps its days in the
            // written order, and its absent week flags read as both weeks.
            writer.write("{\"schedules\":[{\"uuid\":\"a\",\"days\":[3,1],\"start\":60,\"end\":90},"
                    + "{\"uuid\":\"b\",\"days\":[],\"start\":60,\"end\":90}]}");
        }
        ScheduleStore store = ScheduleStore.loadFromFile(file);
        assertEquals(1, store.schedules.size());
        Schedule schedule = store.schedules.get(0);
        assertEquals("a", schedule.uuid);
        assertEquals(60, schedule.startMinutes);
        assertEquals(90, schedule.endMinutes);
        assertTrue(Arrays.equals(new int[]{3, 1}, schedule.days));
        assertTrue(schedule.getOddWeek() && schedule.getEvenWeek());
    }

    @Test
    public void loadFromFileGivesNullForAnEmptyOrMalformedFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.json");
        // An empty file and a cut-off JSON array both give null, unlike a missing file.
        new FileWriter(file).close();
        assertNull(ScheduleStore.loadFromFile(file));
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("{\"schedules\":[");
        }
        assertNull(ScheduleStore.loadFromFile(file));
    }
}
