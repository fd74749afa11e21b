package net.garvotec.android.apps.soundoff.view;

import butterknife.Unbinder;

import w.c_2;

/**
 * Builds the unbinder for a ScheduleCalendarView. The fields are bound inside that unbinder's
 * constructor.
 */
public final class ScheduleCalendarView_ViewBinder implements c_2 {
    @Override
    public final Unbinder a(w.b_2 finder, Object target, Object source) {
        ScheduleCalendarView view = (ScheduleCalendarView) target;
        return new ScheduleCalendarViewUnbinder<>(view, finder, source);
    }
}
