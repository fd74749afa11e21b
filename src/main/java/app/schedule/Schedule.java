/*
 * Holds one schedule as Gson reads and writes it: a UUID string, sorted day indices, a start and
 * end minute of day, and odd/even week flags. Equality and hashing use only the UUID, so a store
 * can find and replace an edited copy. Both public value constructors assign a fresh random UUID
 * and pass through the private constructor, which sorts a copy of the days.
 */
package app.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.UUID;

public final class Schedule {

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("days")
    public int[] days;

    /**
     * Minutes since midnight. WeekTimeline fills minutes from start up to but excluding end, so an
     * end at or before the start fills nothing.
     */
    @SerializedName("start")
    public int startMinutes;

    @SerializedName("end")
    public int endMinutes;

    /**
     * Boxed so that JSON without the key leaves null; getOddWeek and getEvenWeek read null as
     * true.
     */
    @SerializedName("oddWeek")
    public Boolean oddWeek;

    @SerializedName("evenWeek")
    public Boolean evenWeek;

    public Schedule() {
    }

    public Schedule(int startMinutes, int endMinutes, int[] days) {
        this(UUID.randomUUID().toString(), startMinutes, endMinutes, days, true, true);
    }

    public Schedule(Schedule schedule) {
        // The copy gets a new UUID, so it never equals its source, and saving it adds a second
        // schedule instead of replacing the first.
        this(UUID.randomUUID().toString(), schedule.startMinutes, schedule.endMinutes, schedule.days, schedule.getOddWeek(), schedule.getEvenWeek());
    }

    private Schedule(String uuid, int startMinutes, int endMinutes, int[] days, boolean oddWeek, boolean evenWeek) {
        this.uuid = uuid;
        this.startMinutes = startMinutes;
        this.endMinutes = endMinutes;
        this.oddWeek = oddWeek;
        this.evenWeek = evenWeek;
        setDays(days);
    }

    public final Boolean getEvenWeek() {
        return this.evenWeek == null ? true : evenWeek;
    }

    public final void setDays(final int[] days) {
        // Copies before sorting so the caller's array is neither kept nor reordered. A null array
        // throws NullPointerException here.
        this.days = new int[days.length];
        System.arraycopy(days, 0, this.days, 0, days.length);
        Arrays.sort(this.days);
    }

    public final Boolean getOddWeek() {
        return this.oddWeek == null ? true : oddWeek;
    }

    public final void setEvenWeek(boolean evenWeek) {
        this.evenWeek = evenWeek;
    }

    public final void setOddWeek(boolean oddWeek) {
        this.oddWeek = oddWeek;
    }

    public final String getUuid() {
        return uuid;
    }

    public final int[] getDays() {
        return days;
    }

    public final int getStartMinutes() {
        return startMinutes;
    }

    public final void setStartMinutes(int startMinutes) {
        this.startMinutes = startMinutes;
    }

    public final int getEndMinutes() {
        return endMinutes;
    }

    public final void setEndMinutes(int endMinutes) {
        this.endMinutes = endMinutes;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Schedule schedule = (Schedule) o;

        // Compares UUIDs only; two schedules with different times but the same UUID are equal, and
        // two with null UUIDs are equal too.
        return !(uuid != null ? !uuid.equals(schedule.uuid) : schedule.uuid != null);
    }

    @Override
    public final int hashCode() {
        return uuid != null ? uuid.hashCode() : 0;
    }

    @Override
    public final String toString() {
        return "Schedule{" +
                "mUuid='" + uuid + '\'' +
                ", daysOfWeek=" + Arrays.toString(days) +
                ", startMinutesSinceMidnight=" + startMinutes +
                ", endMinutesSinceMidnight=" + endMinutes +
                ", evenWeek=" + evenWeek +
                ", oddWeek=" + oddWeek +
                '}';
    }
}
