/*
 * Keeps the schedule list that Gson reads from the schedule file and tells registered listeners
 * after each save or removal. Every load drops schedules that have no days or have both week flags
 * off. nextModeChange builds a WeekTimeline from the list and walks its slots forward from the
 * current one to find when sound next switches. The static helpers turn a Calendar into the day
 * index and minute of day that the timeline expects.
 */
package app.schedule;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import app.logging.Timber;
import app.util.Checks;
import app.util.ScheduleUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScheduleStore {

    @SerializedName("schedules")
    public final List<Schedule> schedules = new ArrayList<>();
    /**
     * Transient, so Gson neither writes nor reads it; listeners must be registered again on each
     * loaded store.
     */
    public transient Set<ChangeListener> listeners = new HashSet<>();

    /**
     * Example: 14:30 gives 60 * 14 + 30 = 870.
     */
    public static int minuteOfDay(Calendar nowTime) {
        return 60 * nowTime.get(Calendar.HOUR_OF_DAY) + nowTime.get(Calendar.MINUTE);
    }

    public static ScheduleStore load(final Context context) {
        return loadFromFile(ScheduleUtils.getScheduleFile(context));
    }

    /**
     * A missing file yields an empty store, but a read failure, an empty file or malformed JSON
     * returns null, so callers must handle null. Inactive schedules are dropped on every load.
     */
    public static ScheduleStore loadFromFile(File storeFile) {
        if (storeFile.exists()) {
            FileReader reader = null;
            try {
                reader = new FileReader(storeFile);
                final ScheduleStore store = new Gson().fromJson(reader, ScheduleStore.class);
                // Gson gives null for an empty file.
                if (store == null) {
                    return null;
                }
                store.removeInactive();
                return store;
            } catch (IOException | JsonParseException e) {
                Timber.wtf(e, "Error reading storage file");
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Timber.w(e, "Error closing input stream");
                    }
                }
            }
        } else {
            return new ScheduleStore();
        }
    }

    @SuppressLint("SwitchIntDef")
    public static int dayIndex(Calendar calendar) {
        final int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int result;
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                result = 0;
                break;
            case Calendar.TUESDAY:
                result = 1;
                break;
            case Calendar.WEDNESDAY:
                result = 2;
                break;
            case Calendar.THURSDAY:
                result = 3;
                break;
            case Calendar.FRIDAY:
                result = 4;
                break;
            case Calendar.SATURDAY:
                result = 5;
                break;
            case Calendar.SUNDAY:
                result = 6;
                break;
            default:
                throw new AssertionError("Should never happen");
        }
        return result;
    }

    /**
     * Scans the week timeline from the given day and minute for the next slot where the sound state flips.
     * Returns null when no schedule occupies any slot.
     */
    public final WeekTimeline.ModeChange nextModeChange(int dayOfWeek, int minuteOfDay) {
        WeekTimeline timeline = new WeekTimeline(schedules);
        boolean odd = ScheduleUtils.isOddWeek();
        if (timeline.empty) {
            return null;
        }
        // Picks the odd-week or even-week half of the timeline according to
        // ScheduleUtils.isOddWeek().
        final int slotIndex = WeekTimeline.slotIndex(dayOfWeek, minuteOfDay, odd);
        WeekTimeline.ModeChange modeChange = null;
        SoundState modeAfterTransition;
        // Occupied slots mean sound off. When the current minute is free, the next change is to
        // SOUND_OFF at the first occupied slot; otherwise it is to SOUND_ON at the first free
        // slot.
        if (timeline.slots[slotIndex] == null) {
            modeAfterTransition = SoundState.SOUND_OFF;
            // The modulo wraps from the end of the even half back to the start of the odd half.
            // The inspected bound stops after one full pass. Because the timeline is not empty,
            // this branch always finds an occupied slot.
            for (int index = slotIndex, inspected = 0; ; index++, inspected++) {
                final int realIndex = index % timeline.slots.length;
                if (timeline.slots[realIndex] != null) {
                    // Example: slot 11520 is 8 * 1440, giving day 8 % 7 = 1 (Tuesday) at minute 0,
                    // and isFirstHalf is false, so the change falls in an even week.
                    modeChange = timeline.new ModeChange(modeAfterTransition, timeline.nextOccurrence(realIndex / (24 * 60) % 7, realIndex % (24 * 60), WeekTimeline.isFirstHalf(realIndex)));
                    break;
                }
                if (inspected >= timeline.slots.length) {
                    break;
                }
            }
        } else {
            modeAfterTransition = SoundState.SOUND_ON;
            // If all 20160 slots are occupied, no free slot exists, modeChange stays null and the
            // AssertionError below is thrown.
            for (int index = slotIndex, inspected = 0; ; index++, inspected++) {
                final int realIndex = index % timeline.slots.length;
                if (timeline.slots[realIndex] == null) {
                    modeChange = timeline.new ModeChange(modeAfterTransition, timeline.nextOccurrence(realIndex / (24 * 60) % 7, realIndex % (24 * 60), WeekTimeline.isFirstHalf(realIndex)));
                    break;
                }
                if (inspected >= timeline.slots.length) {
                    break;
                }
            }
        }
        if (modeChange == null) {
            throw new AssertionError("Should never happen: " + dayOfWeek + "," + minuteOfDay + "," + odd + "," + timeline.dump());
        }
        return modeChange;
    }

    /**
     * Iterates a HashSet, so the call order is unspecified. A listener that adds or removes
     * listeners from onChanged triggers ConcurrentModificationException.
     */
    public final void notifyListeners() {
        for (final ChangeListener listener : listeners) {
            listener.onChanged();
        }
    }

    public final void removeSchedule(Schedule cachedSchedule) {
        schedules.remove(cachedSchedule);
        notifyListeners();
    }

    /**
     * Because equality is by UUID, removeAll also drops any other entry sharing an inactive
     * schedule's UUID.
     */
    public final void removeInactive() {
        final Set<Schedule> inactives = new HashSet<Schedule>();
        for (final Schedule schedule : schedules) {
            if (schedule.days.length == 0 || (!schedule.getEvenWeek() && !schedule.getOddWeek())) {
                inactives.add(schedule);
            }
        }
        schedules.removeAll(inactives);
    }

    /**
     * Relies on UUID equality: an edited schedule with an existing UUID replaces that entry in
     * place, and any other is appended. This only changes the in-memory list.
     */
    public final void saveSchedule(Schedule cached) {
        Checks.checkNotNull(cached, "schedule");
        int index = schedules.indexOf(cached);
        if (index >= 0) {
            schedules.set(index, cached);
        } else {
            schedules.add(cached);
        }
        notifyListeners();
    }

    public interface ChangeListener {
        void onChanged();
    }
}
