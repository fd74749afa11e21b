/*
 * Binds a ScheduleCalendarView target by creating its unbinder, which fills the fields at
 * construction.
 */
package net.garvotec.android.apps.soundoff.view;

import butterknife.Unbinder;

import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ScheduleCalendarView_ViewBinder implements ViewBinder<Object> {
    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        // Throws ClassCastException for any other target type.
        ScheduleCalendarView view = (ScheduleCalendarView) target;
        return new ScheduleCalendarViewUnbinder<>(view, finder, source);
    }
}
