/*
 * Casts the target to ScheduleConfigActivity and returns a ScheduleConfigBinding built from it,
 * the finder and the source; a target of any other type fails with ClassCastException.
 */
package net.garvotec.android.apps.soundoff.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Builds the binding for a ScheduleConfigActivity, which ButterKnife.bind looks up by name. The
 * fields are bound inside that binding's constructor.
 */
public final class ScheduleConfigActivity_ViewBinder implements ViewBinder<Object> {
    @Override
    public final Unbinder bind(Finder finder, Object target, Object source) {
        return new ScheduleConfigBinding<>((ScheduleConfigActivity) target, finder, source);
    }
}
