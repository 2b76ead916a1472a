/*
 * TimePicker that can be set from a millisecond value without notifying the listener the app
 * registered. The overridden setOnTimeChangedListener records that listener. setTime swaps in a
 * no-op listener while it sets the hour and minute, then puts the recorded listener back.
 */
package com.renrono.autoworktime;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TimePicker;

import app.daylist.DebugFlags;

public class CustomTimePicker extends TimePicker {

    /**
     * Installed during setTime so that setCurrentHour and setCurrentMinute do not reach the
     * registered listener.
     */
    public OnTimeChangedListener noOpTimeListener = new OnTimeChangedListener() {
        // Used while the time is set programmatically
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // no op.
        }
    };

    /**
     * The last listener passed to setOnTimeChangedListener. If none was set it is null, and
     * setTime restores null.
     */
    public OnTimeChangedListener onTimeChangedListener;

    @Override
    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
        super.setOnTimeChangedListener(onTimeChangedListener);
    }

    public CustomTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTimePicker(Context context) {
        super(context);
    }

    public void setTime(long timeInMillis) {
        // Suppress the registered listener while the time is set programmatically.
        super.setOnTimeChangedListener(noOpTimeListener);

        // The value is read as time since midnight and wrapped to one day. For example, 9,000,000
        // ms is 9000 s, or 150 min, giving hour 2 and minute 30; 90,000,000 ms is 25 h, giving
        // hour 1 and minute 0.
        double dSeconds = timeInMillis;
        dSeconds = dSeconds / 1000.0;
        double dMinutes = dSeconds / 60;
        int hour = (int) (dMinutes / 60) % 24;
        int minute = (int) dMinutes % 60;

        if (DebugFlags.DEBUG) {
            Log.d("CustomTimePicker", "timeInMillis=" + timeInMillis + " hour=" + hour + " minute=" + minute);
        }
        this.setCurrentHour(hour);
        this.setCurrentMinute(minute);
        // Restore the registered listener
        super.setOnTimeChangedListener(onTimeChangedListener);
    }
}
