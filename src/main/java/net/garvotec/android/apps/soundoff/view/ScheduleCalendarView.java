/*
 * Compound view that inflates the calendar layout into itself, binds the grid and its horizontal
 * scroller, labels the seven day rows and forwards the schedule calls to the grid. The labels and
 * the grid share one Monday-first flag read at construction, so label rows and grid rows name the
 * same days.
 */
package net.garvotec.android.apps.soundoff.view;

import app.schedule.Schedule;
import app.schedule.ScheduleStore;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ScheduleUtils;
import app.util.TimeFormatter;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormatSymbols;
import java.util.Locale;

import net.garvotec.android.apps.soundoff.R;

public class ScheduleCalendarView extends LinearLayout {

    /**
     * Ids of the seven day labels, top to bottom. Index i is passed to TimeFormatter as that row's
     * number.
     */
    private static final int[] dayViewIds = {
            R.id.schedule_calendar_view_day_0, R.id.schedule_calendar_view_day_1,
            R.id.schedule_calendar_view_day_2, R.id.schedule_calendar_view_day_3,
            R.id.schedule_calendar_view_day_4, R.id.schedule_calendar_view_day_5,
            R.id.schedule_calendar_view_day_6,
    };
    @BindView(R.id.schedule_calendar_view_calendar_grid)
    public CalendarGridView mCalendarGridView;
    @BindView(R.id.schedule_calendar_view_horizontal_scrollview)
    public HorizontalScrollView mHorizontalScrollView;

    public ScheduleCalendarView(Context context) {
        super(context);
        initViews(context);
    }

    public ScheduleCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ScheduleCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScheduleCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(final Context context) {
        // Inflation must come before binding, because the bound views are looked up among the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.schedule_calendar_view, this);
        ButterKnife.bind(this);
        // In the layout editor, Monday-first is used without consulting ScheduleUtils.
        boolean mondayFirst = isInEditMode() || ScheduleUtils.isMondayFirst(context);

        for (int i = 0; i < dayViewIds.length; i++) {
            TextView dayView = findViewById(dayViewIds[i]);
            // Weekday names are read from the default locale when this runs.
            Locale locale = Locale.getDefault();
            dayView.setText(
                    TimeFormatter.getDayName(i, mondayFirst, new DateFormatSymbols(locale).getWeekdays()));

        }
        // The grid gets the same flag the labels used, so its row placement and tap mapping line
        // up with these labels.
        mCalendarGridView.setMondayIsFirstDayOfTheWeek(mondayFirst);
    }

    /**
     * Until setWeeklyPlan is called, this is the grid's default store, which the grid does not
     * listen to.
     */
    public ScheduleStore getWeeklyPlan() {
        return mCalendarGridView.getWeeklyPlan();
    }

    /**
     * Public route to the grid's package-private listener setter.
     */
    public void setOnCellClickedListener(CalendarGridView.OnScheduleClickedListener onScheduleClickedListener) {
        mCalendarGridView.setOnScheduleClickedListener(onScheduleClickedListener);
    }

    public void setWeeklyPlan(ScheduleStore weeklyPlan) {
        mCalendarGridView.setWeeklyPlan(weeklyPlan);
    }

    public void setSelectedSchedule(Schedule schedule) {
        mCalendarGridView.setSelectedSchedule(schedule);
    }

    /**
     * Scrolls the grid so that the given minute of the day is at the left edge.
     */
    public void scrollToTime(int minutes) {
        // Integer pixel offset, e.g. grid width 2880 and 480 minutes scroll to 960. Before layout
        // the width is 0, so it scrolls to 0.
        mHorizontalScrollView.scrollTo(mCalendarGridView.getWidth() * minutes / (24 * 60), 0);
    }
}
