/*
 * Binds the schedule config activity's layout views to its fields and connects its click and
 * checked-change handlers; unbind() undoes all of it. The constructor looks up every view with the
 * Finder, which fails if a required view is missing, and stores each typed view in a target field.
 * The four views that carry listeners are also kept in private fields so unbind() can detach those
 * listeners later. unbind() can be called once; a second call throws IllegalStateException because
 * target is already null.
 */
package net.garvotec.android.apps.soundoff.activity;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import net.garvotec.android.apps.soundoff.R;
import net.garvotec.android.apps.soundoff.view.ScheduleCalendarView;

/**
 * ButterKnife binding for schedule config activity.
 */
public final class ScheduleConfigBinding<T extends ScheduleConfigActivity> implements Unbinder {
    /**
     * Stays set until unbind(); null means the bindings are already cleared, which unbind() checks
     * first.
     */
    protected T target;

    /**
     * Listener-bearing views are kept here separately from the target's typed fields, so unbind()
     * can still reach them after nulling those fields.
     */
    private View timeStartView;
    private View timeEndView;
    private View oddCheckBoxView;
    private View evenCheckBoxView;

    public ScheduleConfigBinding(final T target, Finder finder, Object source) {
        this.target = target;

        target.mScheduleCalendarView = finder.findRequiredViewAsType(source, R.id.schedule_calendar_view, "field 'mScheduleCalendarView'",
                ScheduleCalendarView.class);
        target.mScheduleConfigContainer = finder.findRequiredViewAsType(source, R.id.schedule_config_container, "field 'mScheduleConfigContainer'",
                FrameLayout.class);
        target.mScheduleConfigPlaceholder = finder.findRequiredViewAsType(source, R.id.schedule_config_placeholder, "field 'mScheduleConfigPlaceholder'",
                FrameLayout.class);
        View view;
        // Two-step lookup: findRequiredView gives the plain View used for the listener, and
        // castView types it for the field; the description text names both the field and the
        // method.
        view = finder.findRequiredView(source, R.id.timeStart, "field 'mTimeStart' and method 'onTimeStartClicked'");
        target.mTimeStart = finder.castView(view, R.id.timeStart, "field 'mTimeStart'", TextView.class);
        timeStartView = view;
        // The anonymous listener captures target, so the view holds a reference to the activity
        // until unbind() clears the listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public final void doClick(View p0) {
                target.onTimeStartClicked();
            }

        });
        view = finder.findRequiredView(source, R.id.timeEnd, "field 'mTimeEnd' and method 'onTimeEndClicked'");
        target.mTimeEnd = finder.castView(view, R.id.timeEnd, "field 'mTimeEnd'", TextView.class);
        timeEndView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public final void doClick(View p0) {
                target.onTimeEndClicked();
            }

        });
        target.mDuration = finder.findRequiredViewAsType(source, R.id.duration, "field 'mDuration'", TextView.class);
        target.mFab = finder.findRequiredViewAsType(source, R.id.fab, "field 'mFab'", FloatingActionButton.class);
        view = finder.findRequiredView(source, R.id.checkboxOdd, "field 'mCheckBoxOdd' and method 'onOddSettingChanged'");
        target.mCheckBoxOdd = finder.castView(view, R.id.checkboxOdd, "field 'mCheckBoxOdd'", CheckBox.class);
        oddCheckBoxView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Only the new checked state p1 is forwarded; the button argument p0 is ignored.
            public final void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onOddSettingChanged(p1);
            }

        });
        view = finder.findRequiredView(source, R.id.checkboxEven, "field 'mCheckBoxEven' and method 'onEvenSettingChanged'");
        target.mCheckBoxEven = finder.castView(view, R.id.checkboxEven, "field 'mCheckBoxEven'", CheckBox.class);
        evenCheckBoxView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onEvenSettingChanged(p1);
            }

        });
        target.mCurrentWeekInfo = finder.findRequiredViewAsType(source, R.id.current_week_info, "field 'mCurrentWeekInfo'", TextView.class);
        target.mHint = finder.findRequiredViewAsType(source, R.id.hint, "field 'mHint'", TextView.class);
    }

    @Override
    public void unbind() {
        // Guards against a second unbind(), where the view fields below are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mScheduleCalendarView = null;
        target.mScheduleConfigContainer = null;
        target.mScheduleConfigPlaceholder = null;
        target.mTimeStart = null;
        // The listener is removed before the reference is dropped; otherwise the view would keep
        // the captured activity reachable.
        timeStartView.setOnClickListener(null);
        timeStartView = null;
        target.mTimeEnd = null;
        timeEndView.setOnClickListener(null);
        timeEndView = null;
        target.mDuration = null;
        target.mFab = null;
        target.mCheckBoxOdd = null;
        ((CompoundButton) oddCheckBoxView).setOnCheckedChangeListener(null);
        oddCheckBoxView = null;
        target.mCheckBoxEven = null;
        ((CompoundButton) evenCheckBoxView).setOnCheckedChangeListener(null);
        evenCheckBoxView = null;
        target.mCurrentWeekInfo = null;
        target.mHint = null;
        // Cleared last because a null target is the "already unbound" marker tested at the top.
        target = null;
    }

}
