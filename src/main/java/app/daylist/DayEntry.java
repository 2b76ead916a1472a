package app.daylist;

import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * One row of day_entries. Times are in ms: arrive and leave as the user set them (0 when not
 * set), lunch as a duration (-1000 when not set), and the originals recorded from Wi-Fi.
 */
public class DayEntry {
    // The day as yyyyMMdd, the key of day_entries
    public final int time;
    public final int dayNumber;
    // Local midnight of the day
    public final long dayStart;

    public long arriveTime;
    public long leaveTime;
    public long lunchTime;
    public final long originalArrive;
    public final long originalLeave;
    public final long originalLunch;
    public final long targetTime;
    public CharSequence comment;

    // Worked time and its difference to the target, set by recalculate()
    public long total;
    public long diff;

    public DayEntry(int time, long arriveTime, long originalArrive, long leaveTime, long originalLeave,
                    long lunchTime, long originalLunch, long targetTime, CharSequence comment) {
        this.time = time;
        this.dayNumber = time;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(time / 10000, (time / 100) % 100 - 1, time % 100);
        this.dayStart = calendar.getTimeInMillis();
        this.arriveTime = arriveTime;
        this.originalArrive = originalArrive;
        this.leaveTime = leaveTime;
        this.originalLeave = originalLeave;
        this.lunchTime = lunchTime;
        this.originalLunch = originalLunch;
        this.targetTime = targetTime;
        this.comment = comment;
        recalculate();
    }

    // The values in force: the user's where set, else the recorded ones
    private long arrive() {
        return arriveTime != 0 ? arriveTime : originalArrive;
    }

    private long leave() {
        return leaveTime != 0 ? leaveTime : originalLeave;
    }

    public final void recalculate() {
        total = (arrive() > 0 && leave() > 0) ? leave() - arrive() - getLunchTime() : 0;
        diff = total - targetTime;
    }

    public void setLunch(long millis) {
        lunchTime = millis;
        recalculate();
    }

    public long getLeaveValue() {
        return leaveTime;
    }

    /** Whether a value set by the user is unset or at the same minute as the recorded one. */
    public boolean matches(long value, long original) {
        return value <= 0 || value / 60000 == original / 60000;
    }

    public long getDate() {
        return dayStart;
    }

    // Time of day in ms, for the picker
    public long getArriveTime() {
        return arrive() != 0 ? arrive() - dayStart : 0;
    }

    public long getLeaveTime() {
        return leave() != 0 ? leave() - dayStart : 0;
    }

    public long getLunchTime() {
        return lunchTime >= 0 ? lunchTime : Math.max(originalLunch, 0);
    }

    public String getDateText() {
        return DateFormat.format("dd MMM", dayStart).toString();
    }

    public String getArriveText() {
        return clockText(arrive());
    }

    public String getLeaveText() {
        return clockText(leave());
    }

    public String getLunchText() {
        return durationText(getLunchTime(), false);
    }

    public String getTotalText() {
        return durationText(total, false);
    }

    public String getDiffText() {
        return durationText(diff, true);
    }

    public String getTotalDecimal() {
        return decimalText(total, false);
    }

    public String getDiffDecimal() {
        return decimalText(diff, true);
    }

    // The CSV fields
    public String getDay() {
        return DateFormat.format("yyyy-MM-dd", dayStart).toString();
    }

    public String getArrive() {
        return getArriveText();
    }

    public String getLeave() {
        return getLeaveText();
    }

    public String getLunch() {
        return getLunchText();
    }

    public String getTotal() {
        return getTotalText();
    }

    public String getDiff() {
        return getDiffText();
    }

    private static String clockText(long millis) {
        return millis != 0 ? DateFormat.format("HH:mm", millis).toString() : "";
    }

    /** A duration as h:mm, e.g. -1:05; signed puts + before positive values. */
    public static String durationText(long millis, boolean signed) {
        long minutes = Math.abs(millis) / 60000;
        String sign = millis < 0 ? "-" : (signed ? "+" : "");
        return String.format("%s%d:%02d", sign, minutes / 60, minutes % 60);
    }

    /** A duration in decimal hours, e.g. 7.75. */
    public static String decimalText(long millis, boolean signed) {
        return String.format(signed ? "%+.2f" : "%.2f", millis / 3600000.0);
    }
}
