/*
 * Draws a week of schedules as a 24-hour by seven-day grid and turns taps into selections. Drawing
 * runs through the base onDraw into the drawGrid override, which adds hour and quarter-hour lines,
 * hour labels, schedule blocks, the tapped cell and the outline of the selected schedule. Minutes
 * of the day scale across the full view width. Day indexes map to rows, with day 6 moved to the
 * top row when Monday is not first. The view redraws on store changes and reports taps either as a
 * free quarter-hour range or as an existing schedule.
 */
package net.garvotec.android.apps.soundoff.view;

import app.schedule.Schedule;
import app.schedule.ScheduleStore;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.logging.Timber;
import app.util.ColorResolver;
import app.util.ScheduleUtils;
import app.util.TimeFormatter;

import net.garvotec.android.apps.soundoff.R;

public class CalendarGridView extends CalendarBaseView implements ScheduleStore.ChangeListener {

    private Paint gridPaint;
    private Paint accentPaint;
    private Paint blockPaint;

    private TextPaint hoursTextPaint;
    private ScheduleStore weeklyPlan;

    /**
     * Preferred width in pixels, used by onMeasure when the parent does not fix the width.
     */
    private int calendarWidth;

    /**
     * Width of one hour (view width / 24) and of one quarter hour; both stay 0 until the Runnable
     * posted in init has run.
     */
    private float hourWidth;
    private float quarterHourWidth;
    /**
     * Largest distance in pixels between the down and up points for a touch to still count as a
     * tap.
     */
    private float moveThreshold;

    /**
     * Screen row and quarter-hour column of the tapped empty cell, or -1 when there is none. The
     * row counts from the top and is not mapped to a day.
     */
    private int selectedRow = -1;
    private int selectedColumn = -1;
    /**
     * Schedule outlined with selectedPaint. The touch handler keeps it and the cell selection
     * exclusive, and onChanged drops it once the store no longer holds it.
     */
    private Schedule selectedSchedule = null;
    private OnScheduleClickedListener onScheduleClickedListener;
    private float hoursTextPaddingLeft;

    private boolean mondayIsFirstDayOfTheWeek;

    /**
     * Day indexes passed here use the same order the drawing uses, where 6 is Sunday.
     * onScheduleSelected gets the first schedule in store order that covers the tapped minute and
     * day.
     */
    public interface OnScheduleClickedListener {
        //minutes are multiples of 15 like 0, 15, 30 etc.
        void onTimeRangeSelected(int minuteFrom, int minuteTo, int day);

        void onScheduleSelected(Schedule schedule);
    }

    /**
     * Down point of the current gesture. It is null before any DOWN and after a tap consumed it,
     * so an UP with no recorded DOWN is ignored.
     */
    private Float downX;
    private Float downY;

    /**
     * Each constructor creates a default store before init, so drawing and tap lookups have a
     * store even before setWeeklyPlan; the view does not listen to this store.
     */
    public CalendarGridView(Context context) {
        super(context);
        weeklyPlan = new ScheduleStore();
        init(context, null, 0, 0);
    }

    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        weeklyPlan = new ScheduleStore();
        init(context, attrs, 0, 0);
    }

    public CalendarGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        weeklyPlan = new ScheduleStore();
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CalendarGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        weeklyPlan = new ScheduleStore();
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Scales a minute of the day to x in int arithmetic before widening, e.g. width 2880 and 90
     * minutes give 180, while width 1000 and 1 minute truncate to 0.
     */
    private float minutesToX(int baseMinutes) {
        return getWidth() * baseMinutes / 1440;
    }

    /**
     * Top of the row for a day index. Monday-first uses the index directly. Otherwise day 6 takes
     * the top row and every other day moves down one, e.g. day 0 lies at headerSpace + rowHeight.
     * Uses rowHeight from the last drawGrid.
     */
    private float rowToY(int row, boolean mondayFirst) {
        if (mondayFirst) {
            return headerSpace + (row * rowHeight);
        } else {
            if (row == 6) {
                return headerSpace;
            } else {
                return headerSpace + ((row + 1) * rowHeight);
            }
        }
    }

    /**
     * The store calls this after a change. A selection whose schedule is no longer in the list is
     * dropped before the redraw, so no outline is drawn for it.
     */
    @Override
    public final void onChanged() {
        if (weeklyPlan.schedules.indexOf(this.selectedSchedule) < 0) {
            this.selectedSchedule = null;
        }
        invalidate();
    }

    /**
     * The base setup must run first, because gridPaint and accentPaint copy dividerPaint.
     */
    @Override
    protected final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.init(context, attrs, defStyleAttr, defStyleRes);
        Resources resources = context.getResources();
        calendarWidth = resources.getDimensionPixelSize(R.dimen.calendar_width);

        hoursTextPaddingLeft =
                resources.getDimensionPixelSize(R.dimen.calendar_view_hours_text_padding_left);

        gridPaint = new Paint(dividerPaint);
        gridPaint.setColor(ColorResolver.resolveAttr(context, R.attr.colorGrayLight));

        hoursTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
        hoursTextPaint
                .setTextSize(resources.getDimensionPixelSize(R.dimen.calendar_view_hours_text_size));
        hoursTextPaint.setColor(ColorResolver.resolveAttr(context, R.attr.textColorCalendarHours));

        // Block paint from the adjusted accent colour, with FILL_AND_STROKE so both rectangles and
        // paths are filled.
        accentPaint = new Paint(dividerPaint);
        accentPaint.setColor(
                ColorResolver.adjustColor(ColorResolver.resolveAttr(context, R.attr.colorAccent)));
        accentPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        blockPaint = new Paint(accentPaint);
        blockPaint.setColor(ColorResolver.resolveAttr(context, R.attr.textColorCalendarHours));

        moveThreshold = resources.getDimensionPixelSize(R.dimen.move_threshold);

        // The widths depend on the laid-out width, which is still 0 during construction, so they
        // are computed in a posted message and the view redraws with them.
        post(new Runnable() {
            @Override
            public void run() {
                hourWidth = getWidth() / 24f;
                quarterHourWidth = hourWidth / 4f;
                invalidate();
            }
        });
    }

    @Override
    protected final void drawGrid(Canvas canvas, float gridWidth, float gridHeight,
                            float dividerStart, float dividerEnd) {
        // The base lines are drawn first so rowHeight is current before any row position below is
        // computed.
        super.drawGrid(canvas, gridWidth, gridHeight, dividerStart, dividerEnd);

        for (int i = 0; i < 24; i++) {
            // Left edge of hour i, e.g. width 2400 gives hourWidth 100, so hour 9 is at 900.
            float hour = i * hourWidth;

            canvas.drawLine(hour, 0, hour, gridHeight, hourLinePaint);

            //quarters
            for (float j = hour + quarterHourWidth;
                 j < hour + quarterHourWidth * 4;
                 j += quarterHourWidth) {
                // Draws the three quarter marks inside the hour, only between the header divider
                // and the bottom line. While quarterHourWidth is still 0, the loop test fails at
                // once.
                canvas.drawLine(j, dividerStart, j, dividerEnd, gridPaint);
            }

            // The label text comes from the hour given in minutes, e.g. i = 13 passes 780. It
            // starts just right of the hour line and is centred in the header band.
            String s = TimeFormatter.formatMinutes(getContext(), i * 60);
            drawCenteredText(canvas, hoursTextPaint, s, hour + hoursTextPaddingLeft,
                    headerSpace / 2f);
        }

        canvas.drawLine(gridWidth, 0, gridWidth, gridHeight, linePaint);

        for (Schedule schedule : weeklyPlan.schedules) {
            //e.g. rows 0..6
            for (int row : schedule.days) {
                float rowY = rowToY(row, mondayIsFirstDayOfTheWeek);
                float startX = minutesToX(schedule.startMinutes);
                float endX = minutesToX(schedule.endMinutes);

                float rowBottomY = rowY + rowHeight;
                // A schedule for both week kinds fills the whole row, odd-week only fills the
                // upper half and even-week only fills the lower half. With neither flag set,
                // nothing is drawn.
                if (schedule.getEvenWeek() && schedule.getOddWeek()) {
                    canvas.drawRect(startX, rowY, endX, rowBottomY, accentPaint);
                } else if (schedule.getOddWeek()) {
                    Path path = new Path();
                    path.moveTo(startX, rowY + rowHeight / 2f);
                    path.lineTo(endX, rowY + rowHeight / 2f);
                    path.lineTo(endX, rowY);
                    path.lineTo(startX, rowY);
                    path.lineTo(startX, rowY + rowHeight / 2f);
                    path.close();
                    canvas.drawPath(path, accentPaint);
                } else if (schedule.getEvenWeek()) {
                    Path path = new Path();
                    path.moveTo(startX, rowY + rowHeight / 2f);
                    path.lineTo(endX, rowY + rowHeight / 2f);
                    path.lineTo(endX, rowY + rowHeight);
                    path.lineTo(startX, rowY + rowHeight);
                    path.lineTo(startX, rowY + rowHeight / 2f);
                    path.close();
                    canvas.drawPath(path, accentPaint);
                }
            }
        }

        // Outlined by screen row directly rather than through rowToY, because selectedRow is
        // already a screen row, e.g. column 37 spans 37 to 38 quarter widths.
        if (selectedRow != -1) {
            canvas.drawRect(quarterHourWidth * selectedColumn, headerSpace + (rowHeight * selectedRow),
                    quarterHourWidth * (selectedColumn + 1),
                    headerSpace + (rowHeight * (selectedRow + 1)), linePaint);
        }


        if (selectedSchedule != null) {

            //e.g. 0..6
            int[] days = selectedSchedule.days;
            // the Rectangle for accumulating the selection
            RectF r = new RectF();
            // Consecutive days are merged into one rectangle. When the next day is not lastRow +
            // 1, the accumulated rectangle is drawn and a new one begins. E.g. days {0, 1, 2, 4}
            // give one rectangle over days 0 to 2 and another over day 4.
            int lastRow = -1;
            // check special condition if selected first day of week is Sunday
            // and separate it in calendar grid - do it only if Monday is not first day (value 6)
            boolean isSundaySelected = ScheduleUtils.containsDay(6, days);
            // When Sunday leads, day 6 sits in the top row directly above day 0, so it is added
            // first and a following day 0 joins the same rectangle. The loop then skips day 6.
            boolean separateSunday = !mondayIsFirstDayOfTheWeek && isSundaySelected;
            if (separateSunday) {
                // take Sunday from the top row and separate it from rest of the
                // week
                float rowY = rowToY(6, false);
                float rowBottomY = rowY + rowHeight;
                // add Sunday to the selection
                float startX = minutesToX(selectedSchedule.startMinutes);
                float endX = minutesToX(selectedSchedule.endMinutes);
                // RectF.union on an empty rectangle sets it to the given bounds instead of growing
                // it from the origin.
                r.union(startX, rowY, endX, rowBottomY);
            }
            //  draw rest of the selected cells
            for (int row : days) {
                // if Monday is not first day, value 6 row is at the top and already
                // added - can skip it

                if (separateSunday && row == 6) {
                    // need to skip, already added
                    continue;
                } else {
                    // next row
                    float rowY = rowToY(row, mondayIsFirstDayOfTheWeek);
                    float rowBottomY = rowY + rowHeight;
                    float startX = minutesToX(selectedSchedule.startMinutes);
                    float endX = minutesToX(selectedSchedule.endMinutes);

                    // lastRow starts at -1, so a run is expected to begin at day 0. Any other
                    // first day first draws r, which is still empty unless Sunday was added.
                    if (++lastRow != row) {
                        // fill the selected region
                        canvas.drawRect(r, selectedPaint);
                        // start next region again
                        r = new RectF();
                    }
                    // unite rectangle regions with this one
                    r.union(startX, rowY, endX, rowBottomY);
                    lastRow = row;
                }
            }
            // fill the selected region
            canvas.drawRect(r, selectedPaint);
        }
    }

    /**
     * Returns the default store until setWeeklyPlan replaces it.
     */
    ScheduleStore getWeeklyPlan() {
        return weeklyPlan;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            // An exact width is kept as given.
        } else if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(calendarWidth, widthSize);
        } else {
            widthSize = calendarWidth;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            // An exact height is kept as given.
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // An exact width is kept, a bounded width is capped at calendarWidth, and an
            // unspecified one becomes calendarWidth. Any non-exact height resolves to 0, because
            // min(0, size) of a non-negative size is 0, so only an exact height gives the view any
            // height.
            heightSize = Math.min(0, heightSize);
        } else {
            heightSize = 0;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Timber.v("onTouchEvent: %s", event);

        // DOWN records the point. An UP below the header within moveThreshold of it counts as a
        // tap. All other actions go to super.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (downX != null && downY != null) {
                    float upX = event.getX();
                    float upY = event.getY();

                    // Distance moved between down and up, e.g. (100, 200) to (103, 204) gives 5,
                    // which is a tap only if moveThreshold exceeds 5.
                    double hypot = Math.hypot(upX - downX, upY - downY);
                    Timber.v("hypot=%.2f", hypot);

                    // Taps in the header band and longer moves are not handled here and fall
                    // through to super.
                    if (hypot < moveThreshold && upY >= headerSpace) {
                        Timber.v("touchEvent at %f, %f", upX, upY);
                        // Screen cell under the tap: column counts quarter hours and row counts
                        // rows below the header, e.g. upX 930 with quarterHourWidth 25 is column
                        // 37.
                        int column = (int) (upX / quarterHourWidth);
                        int row = (int) ((upY - headerSpace) / rowHeight);

                        // Minute of the day under the tap, computed in float, e.g. width 2880 and
                        // upX 1110 give 555.
                        int minutes = (int) ((upX * 1440f) / getWidth());
                        // get clicked day
                        int clickedDayIdx = row;
                        // normalize to week starting at Monday
                        if (!mondayIsFirstDayOfTheWeek) {
                            // Maps the screen row back to a day index, the inverse of rowToY: the
                            // top row becomes day 6 and any other row r becomes day r - 1.
                            if (clickedDayIdx == 0) {
                                // Sunday
                                clickedDayIdx = 6;
                            } else {
                                // other days
                                clickedDayIdx--;
                            }
                        }
                        // now search for the clicked schedule
                        Schedule clickedSchedule = null;
                        // Both ends of a schedule's span count as inside it, and the first match
                        // in store order wins.
                        for (Schedule schedule : weeklyPlan.schedules) {
                            if (schedule.startMinutes <= minutes && schedule.endMinutes >= minutes
                                    && ScheduleUtils.containsDay(clickedDayIdx, schedule.days)) {
                                clickedSchedule = schedule;
                                break;
                            }
                        }

                        if (clickedSchedule == null) {
                            Timber.v("cell selected: %d, %d", column, row);
                            selectedColumn = column;
                            selectedRow = row;
                            selectedSchedule = null;
                            if (onScheduleClickedListener != null) {
                                // Reports the tapped quarter hour, e.g. column 37 gives minutes
                                // 555 to 570 for that day.
                                onScheduleClickedListener
                                        .onTimeRangeSelected(column * 15, column * 15 + 15, clickedDayIdx);
                            }
                        } else {
                            selectedColumn = -1;
                            selectedRow = -1;
                            selectedSchedule = clickedSchedule;
                            if (onScheduleClickedListener != null) {
                                onScheduleClickedListener.onScheduleSelected(selectedSchedule);
                            }
                        }
                        invalidate();
                        // Clears the down point so a later UP with no new DOWN is not taken as a
                        // tap. Returning true consumes this UP.
                        downX = downY = null;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * rowToY and the tap mapping read this flag, so it must match the order of the day labels.
     * Nothing is redrawn here; it takes effect on the next draw or tap.
     */
    public void setMondayIsFirstDayOfTheWeek(boolean mondayIsFirstDayOfTheWeek) {
        this.mondayIsFirstDayOfTheWeek = mondayIsFirstDayOfTheWeek;
    }

    /**
     * Set through ScheduleCalendarView. Null stops callbacks, since the touch handler checks for
     * it.
     */
    void setOnScheduleClickedListener(OnScheduleClickedListener onScheduleClickedListener) {
        this.onScheduleClickedListener = onScheduleClickedListener;
    }

    /**
     * This does not clear the tapped cell, so both outlines can show until the next tap.
     */
    public void setSelectedSchedule(Schedule selectedSchedule) {
        this.selectedSchedule = selectedSchedule;
        invalidate();
    }

    /**
     * Keeps the view registered on exactly the store it shows, so store changes call onChanged.
     * Passing null detaches the view, which then shows an empty store that it does not listen to.
     */
    public void setWeeklyPlan(ScheduleStore weeklyPlan) {
        // remove listener from old schedule
        if (this.weeklyPlan != null) {
            // Unregisters from the previous store, the default one included, so the old store
            // stops notifying this view.
            this.weeklyPlan.listeners.remove(this);
        }
        this.weeklyPlan = weeklyPlan != null ? weeklyPlan : new ScheduleStore();
        // add listener to newly set weekly plan
        if (weeklyPlan != null) {
            this.weeklyPlan.listeners.add(this);
        }
        invalidate();
    }
}
