/*
 * Unbinder for ScheduleCalendarView: the constructor fills its two bound fields from the source by
 * view id, and unbind clears them again.
 */
package net.garvotec.android.apps.soundoff.view;

import android.widget.HorizontalScrollView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import net.garvotec.android.apps.soundoff.R;

public final class ScheduleCalendarViewUnbinder<T extends ScheduleCalendarView> implements Unbinder {
  protected T target;

  public ScheduleCalendarViewUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Required lookups that also check the view type; the string names the field for the error
    // message.
    target.mCalendarGridView = finder.findRequiredViewAsType(source, R.id.schedule_calendar_view_calendar_grid, "field 'mCalendarGridView'", CalendarGridView.class);
    target.mHorizontalScrollView = finder.findRequiredViewAsType(source, R.id.schedule_calendar_view_horizontal_scrollview, "field 'mHorizontalScrollView'", HorizontalScrollView.class);
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mCalendarGridView = null;
    target.mHorizontalScrollView = null;
    target = null;
  }

}
