/*
 * Lets the user build and edit a weekly plan of time ranges on a calendar view. The plan is a
 * ScheduleStore loaded from the schedule file; onPause writes it back as JSON and then starts
 * ToggleService with the AUTO action. Tapping an empty time range creates a schedule in ADD mode,
 * and tapping an existing one opens it in EDIT mode. Both paths go through showSchedule, which
 * fills the day, time and even/odd-week controls and sets the floating button's action, and
 * through the sliding config panel. Edits from checkboxes and time pickers are saved into the
 * store at once and set the modified flag, and replacing a modified new schedule first asks
 * whether to save or discard it.
 */
package net.garvotec.android.apps.soundoff.activity;

import app.schedule.Schedule;
import app.schedule.ScheduleStore;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import app.logging.Timber;

import app.util.Checks;
import app.util.ColorResolver;
import app.util.ScheduleUtils;
import app.util.ThemeUtils;
import app.util.TimeFormatter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormatSymbols;

import net.garvotec.android.apps.soundoff.R;
import net.garvotec.android.apps.soundoff.service.ToggleService;
import net.garvotec.android.apps.soundoff.view.CalendarGridView;
import net.garvotec.android.apps.soundoff.view.ScheduleCalendarView;

public class ScheduleConfigActivity extends BaseActivity {

    /**
     * Saved-state keys carry the class name as a prefix so they cannot clash with keys written by
     * the base class or by the framework.
     */
    private static final String KEY_PREFIX = ScheduleConfigActivity.class.getName() + ".savedstate.";
    private static final String KEY_SELECTED_SCHEDULE = KEY_PREFIX + "SELECTED_SCHEDULE";
    private static final String KEY_EDIT_MODE = KEY_PREFIX + "EDIT_MODE";
    private static final String KEY_MODIFIED = KEY_PREFIX + "MODIFIED";

    /**
     * Checkboxes in on-screen order, so the position here is the display column, not the weekday;
     * toWeekdayIndex turns a position into a Monday-based weekday according to weekStartsMonday.
     */
    private final int[] dayCheckBoxIds = {
            R.id.day_0, R.id.day_1, R.id.day_2, R.id.day_3, R.id.day_4, R.id.day_5, R.id.day_6
    };


    /**
     * The panel's slide distance along its axis, measured once after layout; only the value for
     * the current orientation is ever set.
     */
    private int containerWidth, containerHeight;
    private boolean weekStartsMonday;

    /**
     * Mode of the schedule shown in the panel; it stays null until the first showSchedule call,
     * and commitNewSchedule relies on it to tell an unsaved new schedule from a stored one.
     */
    EditMode mode = null;
    ScheduleStore schedules;
    @BindView(R.id.checkboxEven)
    CheckBox mCheckBoxEven;
    @BindView(R.id.checkboxOdd)
    CheckBox mCheckBoxOdd;
    @BindView(R.id.schedule_calendar_view)
    ScheduleCalendarView mScheduleCalendarView;
    @BindView(R.id.schedule_config_container)
    FrameLayout mScheduleConfigContainer;
    @BindView(R.id.schedule_config_placeholder)
    FrameLayout mScheduleConfigPlaceholder;
    @BindView(R.id.timeStart)
    TextView mTimeStart;
    @BindView(R.id.timeEnd)
    TextView mTimeEnd;
    @BindView(R.id.duration)
    TextView mDuration;
    @BindView(R.id.current_week_info)
    TextView mCurrentWeekInfo;
    @BindView(R.id.fab)
    FloatingActionButton mFab;
    @BindView(R.id.hint)
    TextView mHint;
    Schedule currentSchedule;
    /**
     * Set by user edits to currentSchedule and cleared whenever a new schedule is started or the
     * save dialog is answered; it decides whether switching away prompts to save.
     */
    boolean modified;

    /**
     * Set while showSchedule checks boxes itself, so the change listeners it triggers do not count
     * as user edits.
     */
    private boolean ignoreChanges;

    @Override
    protected final String getActivityName() {
        return "WeeklyPlan activity";
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_config);
        ButterKnife.bind(this);

        // Any schedule list present in the saved-instance bundle is matched against this freshly
        // loaded store by UUID.
        this.schedules = ScheduleStore.loadFromFile(ScheduleUtils.getScheduleFile(this));
        // An unreadable plan opens empty, and the next store replaces the file.
        if (schedules == null) {
            schedules = new ScheduleStore();
        }

        mScheduleCalendarView.setWeeklyPlan(schedules);
        mScheduleCalendarView.setOnCellClickedListener(new CalendarGridView.OnScheduleClickedListener() {
            @Override
            public void onScheduleSelected(final Schedule item) {
                // Only a new schedule with unsaved edits triggers the prompt; an edited stored
                // schedule has already been saved by each change.
                if (mode == EditMode.ADD && modified) {
                    new AlertDialog.Builder(ScheduleConfigActivity.this)
                            .setTitle(R.string.dialog_save_data_title)
                            .setMessage(R.string.dialog_save_data_message)
                            .setPositiveButton(R.string.dialog_save_data_btn_save,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            // Storing the pending schedule before moving on, with
                                            // animate false below, keeps showSchedule from calling
                                            // commitNewSchedule, which would remove it from the
                                            // store again.
                                            schedules.saveSchedule(currentSchedule);
                                            modified = false;

                                            final boolean animate = false;

                                            mHint.setVisibility(View.GONE);
                                            // The tag is a Boolean that is null before the panel
                                            // has ever moved. An open panel first slides out, then
                                            // shows the new content and slides back in 250 ms
                                            // later.
                                            Boolean visible = (Boolean) mScheduleConfigContainer.getTag(R.id.opened);
                                            if (visible != null && visible) {
                                                hideConfigPanel(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showSchedule(item, EditMode.EDIT, false, animate);
                                                        mScheduleCalendarView.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                showConfigPanel();
                                                            }
                                                        }, 250);
                                                    }
                                                });
                                            } else {
                                                showSchedule(item, EditMode.EDIT, false, animate);
                                                showConfigPanel();
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.dialog_save_data_btn_discard,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            modified = false;


                                            // Here animate is true, so showSchedule calls
                                            // commitNewSchedule while mode is still ADD and drops
                                            // the discarded schedule from the store.
                                            final boolean animate = true;

                                            mHint.setVisibility(View.GONE);
                                            Boolean visible = (Boolean) mScheduleConfigContainer.getTag(R.id.opened);
                                            if (visible != null && visible) {
                                                hideConfigPanel(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showSchedule(item, EditMode.EDIT, false, animate);
                                                        mScheduleCalendarView.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                showConfigPanel();
                                                            }
                                                        }, 250);
                                                    }
                                                });
                                            } else {
                                                showSchedule(item, EditMode.EDIT, false, animate);
                                                showConfigPanel();
                                            }
                                        }
                                    })
                            .show();
                } else {
                    // Not modified gives true, so an untouched new schedule is dropped via
                    // commitNewSchedule. Modified can only mean EDIT mode here, and then
                    // commitNewSchedule would do nothing anyway.
                    final boolean animate = !modified;

                    mHint.setVisibility(View.GONE);
                    Boolean visible = (Boolean) mScheduleConfigContainer.getTag(R.id.opened);
                    if (visible != null && visible) {
                        hideConfigPanel(new Runnable() {
                            @Override
                            public void run() {
                                showSchedule(item, EditMode.EDIT, false, animate);
                                mScheduleCalendarView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showConfigPanel();
                                    }
                                }, 250);
                            }
                        });
                    } else {
                        showSchedule(item, EditMode.EDIT, false, animate);
                        showConfigPanel();
                    }
                }
            }

            @Override
            public void onTimeRangeSelected(final int startMinutes, final int endMinutes,
                                            final int dayIndex) {
                // A range drawn on the calendar starts out on the single day it was drawn in; more
                // days are added through the checkboxes.
                final Schedule schedule = new Schedule(startMinutes, endMinutes, new int[]{dayIndex});
                if (mode == EditMode.ADD && modified) {
                    final AlertDialog.Builder builder =
                            new AlertDialog.Builder(ScheduleConfigActivity.this)
                                    .setTitle(R.string.dialog_save_data_title)
                                    .setMessage(R.string.dialog_save_data_message)
                                    .setPositiveButton(R.string.dialog_save_data_btn_save,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int which) {
                                                    schedules.saveSchedule(currentSchedule);
                                                    modified = false;
                                                    // False skips commitNewSchedule, so the schedule
                                                    // just saved stays in the store.
                                                    startAdding(schedule, false);
                                                }
                                            })
                                    .setNegativeButton(R.string.dialog_save_data_btn_discard,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int which) {
                                                    modified = false;
                                                    // True drops the unsaved schedule.
                                                    startAdding(schedule, true);
                                                }
                                            });
                    builder.show();
                } else {
                    // Nothing pending needs saving, so an untouched new schedule, if any, is
                    // discarded.
                    startAdding(schedule, true);
                }
            }

        });

        // Fixes the column order for the labels set below and for every later toWeekdayIndex call;
        // it is not read again if the setting changes while the activity is open.
        weekStartsMonday = ScheduleUtils.isMondayFirst(ScheduleConfigActivity.this);
        for (int i = 0; i < dayCheckBoxIds.length; i++) {
            final int checkBoxId = dayCheckBoxIds[i];
            CheckBox checkBox = findViewById(checkBoxId);
            checkBox.setText(
                    TimeFormatter.getDayName(i, weekStartsMonday, new DateFormatSymbols().getShortWeekdays()));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // The stored day is the Monday-based weekday, not the checkbox position, so
                    // the same schedule maps to the right boxes whichever day starts the week.
                    final int day = toWeekdayIndex(checkBoxId, weekStartsMonday);
                    Checks.checkRange(day);

                    if (currentSchedule != null) {
                        int[] daysOfWeek = currentSchedule.getDays();

                        Checks.checkRange(day);
                        // The day array is rebuilt rather than edited in place. A newly checked
                        // day is appended at the end, and unchecking keeps the other days in their
                        // order; containsDay prevents duplicates and skips removing a day that is
                        // not there.
                        if (isChecked) {
                            if (!ScheduleUtils.containsDay(day, daysOfWeek)) {
                                final int[] ndays = new int[daysOfWeek.length + 1];
                                System.arraycopy(daysOfWeek, 0, ndays, 0, daysOfWeek.length);
                                ndays[daysOfWeek.length] = day;
                                daysOfWeek = ndays;
                            }
                        } else {
                            if (ScheduleUtils.containsDay(day, daysOfWeek)) {
                                int useIndex = 0;
                                final int[] ndays = new int[daysOfWeek.length - 1];
                                for (final int aDaysOfWeek : daysOfWeek) {
                                    if (aDaysOfWeek != day) {
                                        ndays[useIndex++] = aDaysOfWeek;
                                    }
                                }
                                daysOfWeek = ndays;
                            }
                        }
                        // Also runs for the setChecked calls in showSchedule whenever a box really
                        // changes state; then the store is still updated, and only ignoreChanges
                        // keeps modified unset.
                        currentSchedule.setDays(daysOfWeek);
                        schedules.saveSchedule(currentSchedule);

                        if (!ignoreChanges) {
                            modified = true;
                        }
                    }
                }
            });
        }

        // Posting defers the work until after layout, when getWidth and getHeight return measured
        // sizes instead of zero.
        mScheduleConfigContainer.post(new Runnable() {
            @Override
            public void run() {
                // Park the config panel off-screen until a schedule is picked
                if (isHorizontalLayout()) {
                    containerWidth = mScheduleConfigContainer.getWidth();
                    mScheduleConfigContainer.setTranslationX(mScheduleConfigContainer.getWidth());
                } else {
                    containerHeight = mScheduleConfigContainer.getHeight();
                    mScheduleConfigContainer.setTranslationY(mScheduleConfigContainer.getHeight());
                }

                if (savedInstanceState != null) {
                    // With no saved selection the UUID is null, equals never matches, and nothing
                    // is restored.
                    String selectedScheduleUuid = savedInstanceState.getString(KEY_SELECTED_SCHEDULE);
                    for (Schedule s : schedules.schedules) {
                        if (s.getUuid().equals(selectedScheduleUuid)) {
                            // Restored with animate false, so a new schedule that was being added
                            // is shown again in ADD mode instead of being dropped, and its
                            // modified flag comes back with it.
                            final EditMode editMode = (EditMode) savedInstanceState.getSerializable(KEY_EDIT_MODE);
                            modified = savedInstanceState.getBoolean(KEY_MODIFIED);

                            mHint.setVisibility(View.GONE);
                            Boolean visible = (Boolean) mScheduleConfigContainer.getTag(R.id.opened);
                            final Schedule schedule = s;
                            if (visible != null && visible) {
                                hideConfigPanel(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSchedule(schedule, editMode, false, false);
                                        mScheduleCalendarView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showConfigPanel();
                                            }
                                        }, 250);
                                    }
                                });
                            } else {
                                showSchedule(schedule, editMode, false, false);
                                showConfigPanel();
                            }

                            mScheduleCalendarView.setSelectedSchedule(schedule);
                        }
                    }
                }
            }
        });

        updateCurrentWeekInfo();
    }

    /**
     * Shows whether the current calendar week counts as odd or even, matching the week filters
     * offered by the two week checkboxes.
     */
    private void updateCurrentWeekInfo() {
        mCurrentWeekInfo.setText(ScheduleUtils.isOddWeek()
                ? R.string.activity_schedule_week_info_odd
                : R.string.activity_schedule_week_info_even);
    }

    @OnCheckedChanged
    void onEvenSettingChanged(final boolean checked) {
        // Ignored while no schedule is shown; otherwise the change is saved immediately, and it
        // counts as an edit only when showSchedule is not setting the box itself.
        if (currentSchedule != null) {
            currentSchedule.setEvenWeek(checked);
            schedules.saveSchedule(currentSchedule);

            if (!ignoreChanges) {
                modified = true;
            }
        }
    }

    @OnCheckedChanged
    void onOddSettingChanged(final boolean checked) {
        if (currentSchedule != null) {
            currentSchedule.setOddWeek(checked);
            schedules.saveSchedule(currentSchedule);

            if (!ignoreChanges) {
                modified = true;
            }
        }
    }

    /**
     * Applies the floating button's look and action for a mode. showSchedule either runs it at
     * once or posts it after a fade-out; in the latter case fadeIn is set and played at the end.
     */
    private final class FabUpdater implements Runnable {
        private final EditMode mode;
        private final Schedule schedule;
        Animation fadeIn;

        FabUpdater(final EditMode mode, final Schedule schedule) {
            this.mode = mode;
            this.schedule = schedule;
        }

        @Override
        public void run() {
            mFab.setImageResource(mode.iconRes);
            mFab.setBackgroundTintList(ColorStateList
                    .valueOf(ColorResolver.resolveAttr(ScheduleConfigActivity.this,
                            mode.tintAttr)));
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // ADD confirms the new schedule and flips the panel to EDIT with a button
                    // fade, while EDIT deletes the shown schedule and slides the panel away.
                    if (mode == EditMode.ADD) {
                        // A new schedule with no days is not stored, but the view still switches
                        // to EDIT mode. animate is false, as commitNewSchedule would remove it.
                        if (schedule.getDays().length > 0) {
                            schedules.saveSchedule(schedule);
                        }
                        showSchedule(schedule, EditMode.EDIT, true, false);
                    } else if (mode == EditMode.EDIT) {
                        schedules.removeSchedule(schedule);
                        hideConfigPanel(null);
                    }
                }
            });

            if (fadeIn != null) {
                mFab.clearAnimation();
                mFab.startAnimation(fadeIn);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Creating the FileWriter truncates the file before anything is written, so the file is
        // only complete once the write succeeds.
        FileWriter out = null;
        try {
            out = new FileWriter(ScheduleUtils.getScheduleFile(this));
            // Inactive schedules are removed from the in-memory store too, not only from the
            // written JSON.
            schedules.removeInactive();
            Gson gson = new Gson();
            out.write(gson.toJson(schedules));
            out.flush();
            // Reached only if the write and flush succeed, so ToggleService is not started after
            // an IOException.
            startService(ToggleService.createIntent(ScheduleConfigActivity.this,
                    ToggleService.ToggleAction.AUTO));
        } catch (IOException e) {
            Timber.wtf(e, "Error storing plan into file");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Timber.w(e, "Error closing output file");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Waits 300 ms so the calendar has laid out before it scrolls to 7:30.
        mScheduleCalendarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScheduleCalendarView
                        .scrollToTime(ScheduleUtils.toMinutes(7, 30));
            }
        }, 300);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved while no schedule is shown, and the restore in onCreate then finds no
        // UUID to match.
        if (currentSchedule != null) {
            outState.putString(KEY_SELECTED_SCHEDULE, currentSchedule.getUuid());
            outState.putSerializable(KEY_EDIT_MODE, mode);
            outState.putSerializable(KEY_MODIFIED, modified);
        }
    }

    /**
     * The duration is built from the hours plural, a space, and the minutes plural, each part only
     * if it is non-zero, all in parentheses. For example 480 to 570 gives 90 minutes, so hours is
     * 1 and mins is 30, and both parts appear.
     */
    private void updateTimeViews(final int startMinutes, final int endMinutes) {
        mTimeStart.setText(TimeFormatter.underline(TimeFormatter.formatMinutes(this, startMinutes)));
        mTimeEnd.setText(TimeFormatter.underline(TimeFormatter.formatMinutes(this, endMinutes)));
        int duration_mins = endMinutes - startMinutes;
        int hours = duration_mins / 60;
        int mins = duration_mins % 60;
        StringBuilder result = new StringBuilder();
        StringBuilder durInternal = new StringBuilder();
        if (hours > 0) {
            durInternal.append(getResources().getQuantityString(R.plurals.format_hours, hours, hours));
        }
        if (hours > 0 && mins > 0) {
            durInternal.append(" ");
        }
        if (mins > 0) {
            durInternal.append(getResources().getQuantityString(R.plurals.format_minutes, mins, mins));
        }

        result.append("(").append(durInternal.toString()).append(")");

        mDuration.setText(result.toString());
    }

    @OnClick
    void onTimeEndClicked() {
        // Requires a schedule to be shown, since currentSchedule is dereferenced before the picker
        // opens.
        timePicker(currentSchedule.getEndMinutes(), new TimeSelectionListener() {
            @Override
            public void onTimeSelected(final int minutes) {
                int newEnd = minutes;

                // Midnight picked as end time means the end of the day
                if (minutes == 0) {
                    newEnd = ScheduleUtils.toMinutes(24, 0);
                }
                // The end must be strictly later than the start, so an equal time is rejected.
                // Otherwise the dialog explains the error, passing formatted midnight, 22:00 and
                // 6:00 as the arguments of the third message string.
                if (currentSchedule.getStartMinutes() < newEnd) {
                    modified = true;
                    currentSchedule.setEndMinutes(newEnd);
                    updateTimeViews(currentSchedule.getStartMinutes(), currentSchedule
                            .getEndMinutes());
                    schedules.saveSchedule(currentSchedule);
                } else {
                    String top = TimeFormatter.formatMinutes(ScheduleConfigActivity.this, 0);
                    String start = TimeFormatter
                            .formatMinutes(ScheduleConfigActivity.this, ScheduleUtils
                                    .toMinutes(22, 0));
                    String end = TimeFormatter.formatMinutes(ScheduleConfigActivity.this, ScheduleUtils.toMinutes
                            (6, 0));
                    String message =
                            getString(R.string.edit_time_error_end_time_before_start_time_1) + "\n\n"
                                    + getString(R.string.edit_time_error_end_time_before_start_time_2)
                                    + "\n\n"
                                    + getString(R.string.edit_time_error_end_time_before_start_time_3,
                                    top, start, end);
                    new AlertDialog.Builder(ScheduleConfigActivity.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        });
    }

    @OnClick
    void onTimeStartClicked() {
        timePicker(currentSchedule.getStartMinutes(), new TimeSelectionListener() {
            @Override
            public void onTimeSelected(final int minutes) {
                // The start must be strictly before the current end, so picking the end time
                // itself is rejected and the schedule is left unchanged.
                if (currentSchedule.getEndMinutes() > minutes) {
                    modified = true;
                    currentSchedule.setStartMinutes(minutes);
                    updateTimeViews(currentSchedule.getStartMinutes(), currentSchedule
                            .getEndMinutes());
                    schedules.saveSchedule(currentSchedule);
                } else {
                    new AlertDialog.Builder(ScheduleConfigActivity.this)
                            .setMessage(getString(R.string.edit_time_error_start_after_end_time))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        });
    }

    /**
     * Splits minutes since midnight for the picker, for example 570 gives hour 9 and min 30. The
     * chosen hour and minute are joined back into minutes through toMinutes, and any seconds are
     * ignored.
     */
    private void timePicker(int minutes, final TimeSelectionListener listener) {
        final boolean is24HourFormat = DateFormat.is24HourFormat(this);
        int hour = minutes / 60;
        int min = minutes % 60;
        TimePickerDialog timePickerDialog =
                TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(final RadialPickerLayout view, final int hour, final int minute, final int second) {
                                int totalMinutes = ScheduleUtils.toMinutes(hour, minute);
                                listener.onTimeSelected(totalMinutes);
                            }
                        }, hour, min, is24HourFormat
                );

        timePickerDialog.setThemeDark(ThemeUtils.getCurrentTheme(this).isDark);

        timePickerDialog.show(getFragmentManager(), TimePickerDialog.class.getName());
    }

    /**
     * Any default tag on the container counts as the horizontal layout. The open state uses the
     * separate keyed tag R.id.opened, so it does not affect this check.
     */
    private boolean isHorizontalLayout() {
        return mScheduleConfigContainer.getTag() != null;
    }

    /**
     * Clears modified before the new schedule is shown. When animate is true commitNewSchedule
     * runs here first, so the later call inside showSchedule finds currentSchedule already null
     * and does nothing.
     */
    private void startAdding(final Schedule item, final boolean animate) {
        modified = false;
        if (animate) {
            commitNewSchedule();
        }

        mHint.setVisibility(View.GONE);
        Boolean visible = (Boolean) mScheduleConfigContainer.getTag(R.id.opened);
        if (visible != null && visible) {
            hideConfigPanel(new Runnable() {
                @Override
                public void run() {
                    showSchedule(item, EditMode.ADD, false, animate);
                    mScheduleCalendarView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showConfigPanel();
                        }
                    }, 250);
                }
            });
        } else {
            showSchedule(item, EditMode.ADD, false, animate);
            showConfigPanel();
        }
    }

    /**
     * Slides the panel from its parked offset to zero over 250 ms, and marks it open only after
     * that time, so a click during the slide still sees it as closed.
     */
    final void showConfigPanel() {
        ObjectAnimator slideup =
                ObjectAnimator
                        .ofFloat(mScheduleConfigContainer,
                                isHorizontalLayout() ? "translationX" : "translationY",
                                isHorizontalLayout() ? containerWidth : containerHeight, 0);
        slideup.setDuration(250);
        slideup.start();
        mScheduleConfigContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScheduleConfigContainer.setTag(R.id.opened, true);
            }
        }, slideup.getDuration());
    }

    /**
     * The reverse of showConfigPanel. After 250 ms it marks the panel closed and then runs the
     * optional task, which callers use to swap content while the panel is out of view.
     */
    private void hideConfigPanel(final Runnable onHiddenTask) {
        ObjectAnimator hideDown =
                ObjectAnimator
                        .ofFloat(mScheduleConfigContainer,
                                isHorizontalLayout() ? "translationX" : "translationY", 0,
                                isHorizontalLayout() ? containerWidth : containerHeight);
        hideDown.setDuration(250);
        hideDown.start();

        mScheduleConfigContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScheduleConfigContainer.setTag(R.id.opened, false);
                if (onHiddenTask != null) {
                    onHiddenTask.run();
                }

            }
        }, hideDown.getDuration());
    }

    private void showSchedule(final Schedule item, final EditMode mode,
                              final boolean animateFab, final boolean animate) {
        // This must come before currentSchedule is replaced, because commitNewSchedule acts on the
        // schedule being left, not on item.
        if (animate) {
            commitNewSchedule();
        }
        currentSchedule = item;

        int[] myDays = item.getDays();

        // ignoreChanges only covers the checkbox updates. The time views are filled between the
        // two blocks, so the flag is briefly false there.
        ignoreChanges = true;
        for (final int checkBoxId : dayCheckBoxIds) {
            int day = toWeekdayIndex(checkBoxId, weekStartsMonday);
            ((CheckBox) findViewById(checkBoxId)).setChecked(ScheduleUtils.containsDay(day, myDays));
        }
        ignoreChanges = false;
        updateTimeViews(item.getStartMinutes(), item.getEndMinutes());

        ignoreChanges = true;
        mCheckBoxEven.setChecked(item.getEvenWeek());
        mCheckBoxOdd.setChecked(item.getOddWeek());
        ignoreChanges = false;

        mFab.setVisibility(View.VISIBLE);
        // The mode is set after the checkboxes are updated, so their listeners still run under the
        // previous mode; they only read currentSchedule, which is already item.
        this.mode = mode;
        final FabUpdater fabUpdater = new FabUpdater(mode, item);
        // The fade-out and the posted FabUpdater both take 500 ms, so the icon, tint and click
        // action change while the button is invisible, and the fade-in then starts.
        if (animateFab) {
            final AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setInterpolator(new LinearInterpolator());
            fadeOut.setDuration(500);

            final AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setInterpolator(new LinearInterpolator());
            fadeIn.setDuration(500);

            fabUpdater.fadeIn = fadeIn;
            mFab.postDelayed(fabUpdater, 500);
            mFab.setAnimation(fadeOut);
            mFab.animate();
        } else {
            fabUpdater.run();
        }
    }

    // Drops the schedule that is still being added and was not stored yet
    final void commitNewSchedule() {
        // A schedule in EDIT mode is never removed here, and no schedule is removed when nothing
        // is shown.
        if (currentSchedule != null && mode == EditMode.ADD) {
            schedules.removeSchedule(currentSchedule);
            currentSchedule = null;
        }
    }

    /**
     * Returns the display position of a day checkbox and throws an AssertionError for any id not
     * in dayCheckBoxIds.
     */
    private int indexOfDayCheckBox(final int checkBoxResId) {
        for (int i = 0; i < dayCheckBoxIds.length; i++) {
            int checkBoxId = dayCheckBoxIds[i];
            if (checkBoxId == checkBoxResId) {
                return i;
            }
        }
        throw new AssertionError("Invalid checkbox id " + String.format("0x%8X", checkBoxResId));
    }

    // Maps a day checkbox to a Monday-based weekday index
    private int toWeekdayIndex(final int checkBoxId, final boolean monFirst) {
        final int day;
        if (monFirst) {
            day = indexOfDayCheckBox(checkBoxId);
        } else {
            int index = indexOfDayCheckBox(checkBoxId);
            // With Sunday first, position 0 is Sunday and becomes 6, and position 1 is Monday and
            // becomes 0; with Monday first the position is used unchanged.
            day = index == 0 ? 6 : index - 1;
        }
        return day;
    }

    public static Intent createIntent(final Context context) {
        return new Intent(context, ScheduleConfigActivity.class);
    }

    /**
     * Each mode carries the floating button's icon and the theme attribute resolved for its tint:
     * ADD confirms with a done icon, and EDIT deletes with a delete icon.
     */
    enum EditMode {
        ADD(R.drawable.ic_done_black_24dp, R.attr.colorPrimaryDark), EDIT(R.drawable
                .ic_delete_black_24dp, R.attr.colorAccent);

        int tintAttr;

        final int iconRes;

        EditMode(final int iconRes, final int tintAttr) {
            this.iconRes = iconRes;
            this.tintAttr = tintAttr;
        }
    }

    interface SaveDecisionListener {
        void onSaveDecision(boolean save);
    }

    /**
     * Receives the picked time as minutes since midnight, built by timePicker from the dialog's
     * hour and minute.
     */
    private interface TimeSelectionListener {
        void onTimeSelected(int minutes);
    }
}
