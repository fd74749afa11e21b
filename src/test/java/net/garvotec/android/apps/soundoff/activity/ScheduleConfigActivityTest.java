/*
 * Drives the schedule editor screen under Robolectric. Each test writes a plan file, starts the
 * activity, then taps the calendar grid, ticks day boxes, picks times or presses dialog buttons.
 * It then checks the activity's mode, selected schedule, plan list and what the grid draws. Tap
 * points are worked out from the grid's measured size, so they follow its layout instead of fixed
 * pixels. The helpers share the controller, activity and regions fields and need a set order:
 * stored before start, start before any tap or draw, and idle after each step so queued work and
 * the panel slide finish.
 */
package net.garvotec.android.apps.soundoff.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.schedule.Schedule;
import app.schedule.ScheduleStore;
import app.util.PreferenceDefaults;
import app.util.ScheduleUtils;
import app.util.TimeFormatter;

import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.garvotec.android.apps.soundoff.R;
import net.garvotec.android.apps.soundoff.service.ToggleService;
import net.garvotec.android.apps.soundoff.view.CalendarGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScheduleConfigActivityTest {
    /**
     * Kept so tests can pause, stop, destroy or recreate the activity; start replaces both fields.
     */
    private ActivityController<ScheduleConfigActivity> controller;
    private ScheduleConfigActivity activity;
    /** The RectF regions that the last draw filled: the selected schedule's. */
    private final List<RectF> regions = new ArrayList<>();

    /**
     * Runs before every test so display row 0 and day box 0 are Monday; a test wanting another
     * order calls firstDay again before start.
     */
    @Before
    public void mondayFirst() {
        firstDay("MONDAY");
    }

    private static void firstDay(String day) {
        PreferenceDefaults.setPreference(RuntimeEnvironment.getApplication(),
                R.string.preferences_key_first_day_of_week, day);
    }

    /**
     * Runs every main-looper task due within two seconds of simulated time, so posted work and the
     * config panel's slide are done before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void start() {
        // setup takes the activity through create, start and resume, so onResume's scroll and any
        // loaded plan are in place; the trailing draw fills regions before the first tap.
        controller = Robolectric.buildActivity(ScheduleConfigActivity.class).setup();
        activity = controller.get();
        idle();
        draw();
    }

    /**
     * Draws the grid as the screen does before anyone can tap it.
     */
    private Canvas draw() {
        // Cleared first so regions holds only the RectF calls of this draw.
        regions.clear();
        // The bitmap matches the grid's size, so recorded shapes keep the grid's own coordinates.
        Canvas canvas = new Canvas(Bitmap.createBitmap(grid().getWidth(), grid().getHeight(),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                // Copied so later changes to the caller's RectF can't alter what was recorded; the
                // override never calls super, so these rects land in regions only, while other
                // drawing calls go on to the canvas.
                regions.add(new RectF(rect));
            }
        };
        grid().draw(canvas);
        return canvas;
    }

    private CalendarGridView grid() {
        return activity.mScheduleCalendarView.mCalendarGridView;
    }

    /**
     * Taps the grid at the given minute of the day in the given display row.
     */
    private void tap(int minute, int row) {
        CalendarGridView grid = grid();
        float header = activity.getResources().getDimension(R.dimen.calendar_header_space);
        // Seven day rows share the height below the header, and x scales the minute across the
        // full 1440-minute width. With a 1440 by 304 px grid, tap(60, 4) lands at x 60, y 24 + 40
        // × 4.5 = 204, the middle of row 4.
        float rowHeight = (grid.getHeight() - header) / 7f;
        float x = grid.getWidth() * minute / 1440f;
        float y = header + rowHeight * (row + 0.5f);
        // Events go straight to the grid in its own coordinates, so the scroll view's position
        // doesn't shift them; a DOWN and then an UP 10 ms later at one point reads as a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private CheckBox day(int position) {
        // Positions count in display order: with Monday first, day(0) is Monday's box, and with
        // Sunday first it is Sunday's.
        return (CheckBox) activity.findViewById(new int[]{R.id.day_0, R.id.day_1, R.id.day_2,
                R.id.day_3, R.id.day_4, R.id.day_5, R.id.day_6}[position]);
    }

    private void pickTime(View field, int hour, int minute) {
        field.performClick();
        // The click shows the picker as a fragment; running pending transactions makes it findable
        // by its class-name tag at once.
        activity.getFragmentManager().executePendingTransactions();
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager()
                .findFragmentByTag(TimePickerDialog.class.getName());
        // The picker's private mCallback holds the listener the activity set; it is read by
        // reflection and called directly, as if the user confirmed the hour and minute with zero
        // seconds.
        TimePickerDialog.OnTimeSetListener listener = ReflectionHelpers.getField(picker, "mCallback");
        listener.onTimeSet(null, hour, minute, 0);
        picker.dismiss();
        idle();
    }

    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when no dialog is showing, so a missing error or save question is caught
        // here.
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static void press(int button) {
        latestDialog().getButton(button).performClick();
        idle();
    }

    private boolean panelOpen() {
        // Both must hold: a panel marked opened but not yet at translationY 0 counts as closed.
        return Boolean.TRUE.equals(activity.mScheduleConfigContainer.getTag(R.id.opened))
                && activity.mScheduleConfigContainer.getTranslationY() == 0;
    }

    /**
     * Shorthand for a plan that holds one schedule on the given days.
     */
    private static Schedule stored(int start, int end, int... days) {
        return stored(new Schedule(start, end, days));
    }

    private static Schedule stored(Schedule... schedules) {
        ScheduleStore store = new ScheduleStore();
        store.schedules.addAll(Arrays.asList(schedules));
        // Written as Gson JSON to the schedule file before start, so the activity loads it as its
        // stored plan; the first schedule is returned for later comparison.
        try (FileWriter out = new FileWriter(
                ScheduleUtils.getScheduleFile(RuntimeEnvironment.getApplication()))) {
            out.write(new Gson().toJson(store));
        } catch (IOException e) {
            // Wrapped so the helper fails the test without its callers declaring IOException.
            throw new AssertionError(e);
        }
        return schedules[0];
    }

    private static void assertRect(float left, float top, float right, float bottom, RectF rect) {
        assertEquals(new RectF(left, top, right, bottom), rect);
    }

    @Test
    public void calendarDrawsLabelsLinesBlocksAndSelection() {
        // Three one-hour blocks from 10:00: every week on day 0, odd weeks only on day 1, even
        // weeks only on day 2.
        Schedule odd = new Schedule(600, 660, new int[]{1});
        odd.setEvenWeek(false);
        Schedule even = new Schedule(600, 660, new int[]{2});
        even.setOddWeek(false);
        stored(new Schedule(600, 660, new int[]{0}), odd, even);
        start();
        // 1440 px for the day, a 24 px header and rows of 40 px.
        ShadowLegacyCanvas canvas = Shadow.extract(draw());
        // One label per hour, and text event 1 is the 60-minute label, so the labels start at
        // midnight.
        assertEquals(24, canvas.getTextHistoryCount());
        assertEquals(TimeFormatter.formatMinutes(activity, 60), canvas.getDrawnTextEvent(1).text);
        assertTrue(canvas.getLinePaintHistoryCount() > 24 * 4);
        // Only the every-week block is a rectangle, filling row 0 from x 600 to 660 and y 24 to
        // 64; the part-week blocks are paths.
        assertEquals(1, canvas.getRectPaintHistoryCount());
        assertRect(600, 24, 660, 64, canvas.getDrawnRect(0).rect);
        // The odd-week block fills the upper half of row 1, y 64 to 84, and the even-week block
        // fills the lower half of row 2, y 104 + 20 = 124 to 144.
        RectF upper = new RectF();
        canvas.getDrawnPath(0).computeBounds(upper, true);
        assertRect(600, 64, 660, 84, upper);
        RectF lower = new RectF();
        canvas.getDrawnPath(1).computeBounds(lower, true);
        assertRect(600, 124, 660, 144, lower);

        // Tapping free time at 1:00 in row 4 selects one quarter hour, 15 px wide: x 60 to 75, y
        // 24 + 4 × 40 = 184 to 224.
        tap(60, 4);
        canvas = Shadow.extract(draw());
        assertRect(60, 184, 75, 224, canvas.getLastDrawnRect().rect);
        // Tapping inside the odd-week block selects it, and the selection covers the whole row, y
        // 64 to 104, not only its upper half.
        tap(630, 1);
        draw();
        assertRect(600, 64, 660, 104, regions.get(regions.size() - 1));
    }

    @Test
    public void aDetachedGridDrawsNoSchedules() {
        stored(600, 660, 0);
        start();
        // With the plan detached the grid still draws, but it fills no block rectangles.
        grid().setWeeklyPlan(null);
        ShadowLegacyCanvas canvas = Shadow.extract(draw());
        assertEquals(0, canvas.getRectPaintHistoryCount());
    }

    @Test
    @Config(qualifiers = "tvdpi")
    public void tapsFindTheirQuarterWhenTheWidthIsNoMultipleOfTheHours() {
        start();
        // 1440 dp are 1917 px at tvdpi.
        assertEquals(1917, grid().getWidth());
        // The last minute lands at x = 1917 × 1439 / 1440 ≈ 1915.7 px and must still map to the
        // day's last quarter, 23:45, even though 1917 px doesn't split evenly into hours.
        tap(1439, 1);
        assertEquals(1425, activity.currentSchedule.startMinutes);
    }

    @Test
    public void tappingAFreeCellStartsANewQuarterHour() {
        start();
        // onResume scrolls the calendar to 7:30.
        assertEquals(450, activity.mScheduleCalendarView.mHorizontalScrollView.getScrollX());
        // At the default density one minute is one pixel, so 7:30 is scroll 450; the hint shows
        // until the first tap.
        assertEquals(View.VISIBLE, activity.mHint.getVisibility());
        // 8:20 in row 2 falls in the 8:15 to 8:30 quarter, so the new schedule takes that quarter
        // and row 2's day, index 2 with Monday first.
        tap(8 * 60 + 20, 2);
        assertEquals(ScheduleConfigActivity.EditMode.ADD, activity.mode);
        assertEquals(8 * 60 + 15, activity.currentSchedule.startMinutes);
        assertEquals(8 * 60 + 30, activity.currentSchedule.endMinutes);
        assertTrue(Arrays.equals(new int[]{2}, activity.currentSchedule.days));
        assertTrue(day(2).isChecked());
        assertTrue(panelOpen());
        assertEquals(View.GONE, activity.mHint.getVisibility());
        // A new schedule counts as unmodified until the user changes it, and that decides whether
        // leaving it asks to save.
        assertFalse(activity.modified);
    }

    @Test
    public void daysAndWeeksFollowTheBoxes() {
        start();
        assertEquals("Mon", day(0).getText().toString());
        tap(600, 0);
        // Each box change rewrites days at once, and unchecking odd clears the odd-week flag;
        // after these changes the schedule is marked modified and is already in the plan list.
        day(4).setChecked(true);
        day(0).setChecked(false);
        activity.mCheckBoxOdd.setChecked(false);
        assertTrue(Arrays.equals(new int[]{4}, activity.currentSchedule.days));
        assertFalse(activity.currentSchedule.getOddWeek());
        assertTrue(activity.modified);
        assertTrue(activity.schedules.schedules.contains(activity.currentSchedule));
        assertEquals("(15 minutes)", activity.mDuration.getText().toString());
    }

    @Test
    public void sundayFirstOrdersTheBoxesAndRows() {
        // Set before start so the activity builds Sunday-first rows and boxes.
        firstDay("SUNDAY");
        start();
        assertEquals("Sun", day(0).getText().toString());
        assertEquals("Sunday", ((TextView) activity.findViewById(R.id.schedule_calendar_view_day_0)).getText().toString());
        tap(600, 0);
        // Row 0 is now Sunday, stored as index 6; ticking the next box adds Monday's index 0, and
        // days are kept ascending.
        assertTrue(Arrays.equals(new int[]{6}, activity.currentSchedule.days));
        assertTrue(day(0).isChecked());
        day(1).setChecked(true);
        assertTrue(Arrays.equals(new int[]{0, 6}, activity.currentSchedule.days));
    }

    @Test
    public void doneStoresTheScheduleAndTurnsToEdit() {
        start();
        tap(600, 1);
        Schedule added = activity.currentSchedule;
        // In ADD mode the button stores the schedule and switches to EDIT, where its icon becomes
        // delete.
        activity.mFab.performClick();
        idle();
        assertEquals(ScheduleConfigActivity.EditMode.EDIT, activity.mode);
        assertTrue(activity.schedules.schedules.contains(added));
        assertEquals(R.drawable.ic_delete_black_24dp,
                shadowOf(activity.mFab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aScheduleWithNoDaysIsNotStored() {
        start();
        tap(600, 1);
        // Unchecking the only day leaves no days, and such a schedule isn't in the file written on
        // pause.
        day(1).setChecked(false);
        activity.mFab.performClick();
        idle();
        controller.pause();
        assertTrue(ScheduleStore.loadFromFile(ScheduleUtils.getScheduleFile(activity)).schedules.isEmpty());
    }

    @Test
    public void tappingAStoredScheduleEditsItsTimes() {
        Schedule schedule = stored(600, 720, 3);
        start();
        // Minute 650 in row 3 falls inside the stored 10:00 to 12:00 block on day 3, so the tap
        // edits that schedule instead of adding one.
        tap(650, 3);
        assertEquals(ScheduleConfigActivity.EditMode.EDIT, activity.mode);
        assertEquals(schedule, activity.currentSchedule);

        pickTime(activity.mTimeStart, 9, 30);
        assertEquals(570, activity.currentSchedule.startMinutes);
        // An end of 0:00 is taken as the day's end, 1440, so the schedule runs from 570 to 1440
        // minutes: 14 hours 30 minutes.
        pickTime(activity.mTimeEnd, 0, 0);
        assertEquals(1440, activity.currentSchedule.endMinutes);
        assertEquals("(14 hours 30 minutes)", activity.mDuration.getText().toString());
    }

    @Test
    public void badTimeRangesShowAnErrorAndChangeNothing() {
        stored(600, 720, 3);
        start();
        tap(650, 3);
        // An end of 10:00 equals the 600 start, so the change is refused with an error dialog and
        // the end stays 720; equal times count as a bad range.
        pickTime(activity.mTimeEnd, 10, 0);
        assertEquals(720, activity.currentSchedule.endMinutes);
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith(
                activity.getString(R.string.edit_time_error_end_time_before_start_time_1)));
        press(DialogInterface.BUTTON_POSITIVE);

        // A start of 12:00 equals the 720 end, so it is refused with the start-after-end message
        // and the start stays 600.
        pickTime(activity.mTimeStart, 12, 0);
        assertEquals(600, activity.currentSchedule.startMinutes);
        message = latestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.edit_time_error_start_after_end_time),
                message.getText().toString());
    }

    @Test
    public void deleteRemovesTheScheduleAndHidesThePanel() {
        Schedule schedule = stored(600, 720, 3);
        start();
        tap(650, 3);
        // In EDIT mode the same button deletes the schedule and slides the panel away.
        activity.mFab.performClick();
        idle();
        assertFalse(activity.schedules.schedules.contains(schedule));
        assertFalse(panelOpen());
    }

    /**
     * Edits the new schedule on show, then taps elsewhere and answers the save question.
     */
    private Schedule leaveTo(int minute, int row, int button) {
        Schedule left = activity.currentSchedule;
        // The change marks the schedule modified, and that is what makes the following tap ask
        // whether to save.
        day(6).setChecked(true);
        tap(minute, row);
        press(button);
        return left;
    }

    @Test
    public void leavingAModifiedNewScheduleCanSaveIt() {
        Schedule stored = stored(300, 360, 5);
        start();
        tap(600, 1);
        // Leaving for free time at 15:00 in row 4 saves the first schedule and starts a new one
        // there, still in ADD mode.
        Schedule first = leaveTo(900, 4, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.schedules.schedules.contains(first));
        assertEquals(900, activity.currentSchedule.startMinutes);
        assertEquals(ScheduleConfigActivity.EditMode.ADD, activity.mode);

        // 5:20 in row 5 is inside the stored block, so once the second new schedule is saved, the
        // stored one is selected for editing; saved schedules are appended after it in order.
        Schedule second = leaveTo(320, 5, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(stored, first, second), activity.schedules.schedules);
        assertEquals(stored, activity.currentSchedule);
        assertEquals(ScheduleConfigActivity.EditMode.EDIT, activity.mode);
    }

    @Test
    public void leavingAModifiedNewScheduleCanDiscardIt() {
        Schedule stored = stored(300, 360, 5);
        start();
        tap(600, 1);
        // Discarding drops the new schedule, but the tap still goes ahead and starts one at 15:00.
        Schedule first = leaveTo(900, 4, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.schedules.schedules.contains(first));
        assertEquals(900, activity.currentSchedule.startMinutes);

        leaveTo(320, 5, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(stored), activity.schedules.schedules);
        assertEquals(stored, activity.currentSchedule);
        assertEquals(ScheduleConfigActivity.EditMode.EDIT, activity.mode);
    }

    @Test
    public void anUnreadablePlanOpensEmptyAndIsWrittenAnew() throws IOException {
        try (FileWriter out = new FileWriter(ScheduleUtils.getScheduleFile(RuntimeEnvironment.getApplication()))) {
            // Truncated JSON the store can't parse: the activity opens with an empty plan, and
            // after a schedule is added the file is overwritten on pause.
            out.write("{\"schedules\":[");
        }
        start();
        assertTrue(activity.schedules.schedules.isEmpty());
        tap(600, 1);
        activity.mFab.performClick();
        idle();
        controller.pause();
        assertEquals(1, ScheduleStore.loadFromFile(ScheduleUtils.getScheduleFile(activity)).schedules.size());
    }

    @Test
    public void pauseWritesThePlanAndStartsTheService() {
        start();
        tap(600, 1);
        activity.mFab.performClick();
        idle();
        controller.pause();
        // Pausing also starts ToggleService with the AUTO action.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ToggleService.createIntent(activity, ToggleService.ToggleAction.AUTO).getAction(),
                service.getAction());
        controller.stop().destroy();

        // A fresh activity after destroy reads the file written on pause.
        start();
        assertEquals(1, activity.schedules.schedules.size());
        assertEquals(600, activity.schedules.schedules.get(0).startMinutes);
    }

    @Test
    public void recreatingReopensTheSelectedScheduleWithItsModifiedFlag() {
        start();
        tap(600, 1);
        day(2).setChecked(true);
        String uuid = activity.currentSchedule.getUuid();
        controller.recreate();
        // Recreation replaces the activity object, so the field is read again from the controller
        // before checking the carried-over state.
        activity = controller.get();
        idle();
        assertEquals(uuid, activity.currentSchedule.getUuid());
        assertEquals(ScheduleConfigActivity.EditMode.ADD, activity.mode);
        assertTrue(activity.modified);
        assertTrue(panelOpen());
    }
}
