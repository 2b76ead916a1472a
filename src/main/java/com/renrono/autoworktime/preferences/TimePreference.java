/*
 * Dialog preference that edits a time of day with a 24-hour TimePicker. It stores the time as one
 * int, minutes since midnight, and shows it as HH:MM in the summary. The hour and minute fields
 * mirror the stored value: onSetInitialValue() fills them, onBindDialogView() copies them into the
 * picker, and onDialogClosed() writes them back when the user confirms.
 */
package com.renrono.autoworktime.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.renrono.autoworktime.R;

public class TimePreference extends DialogPreference {
    public int hour=0;
    public int minute=0;
    /**
     * Created anew in onCreateDialogView(), which runs before onBindDialogView(). Both
     * onBindDialogView() and onDialogClosed() rely on it being set.
     */
    public TimePicker picker=null;

    public TimePreference(Context context) {
        this(context, null);
    }

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPositiveButtonText(R.string.text_set);
        setNegativeButtonText(R.string.text_cancel);
    }

    public TimePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setPositiveButtonText(R.string.text_set);
        setNegativeButtonText(R.string.text_cancel);
    }

    @Override
    public void onBindDialogView(View v) {
        super.onBindDialogView(v);

        picker.setIs24HourView(true);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    @Override
    public View onCreateDialogView() {
        picker = new TimePicker(getContext());

        return(picker);
    }

    @Override
    public void onDialogClosed(boolean okToSave) {
        super.onDialogClosed(okToSave);

        if (okToSave) {
            // Stored as minutes since midnight
            int time = (picker.getCurrentHour() * 60) + picker.getCurrentMinute();

            // If the change listener vetoes the value, nothing is persisted, and hour, minute and
            // the summary keep the stored time.
            if (callChangeListener(time)) {
                hour=picker.getCurrentHour();
                minute=picker.getCurrentMinute();
                persistInt(time);
                setSummary(
                        String.format("%02d:%02d", hour,
                                minute));
            }
        }
    }

    /**
     * Reads the default value from XML as an int, giving 0 when the attribute is absent.
     */
    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return(a.getInt(index, 0));
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue,
                                     Object defaultValue) {
        int time=0;

        if (restorePersistedValue) {
            if (defaultValue==null) {
                time=getPersistedInt(0);
            }
            else  {
                if (defaultValue instanceof Integer)
                    time = getPersistedInt((Integer) defaultValue);
            }
        }
        else {
            time=(Integer)defaultValue;
        }

        // Splits minutes since midnight back into parts: 510 gives hour 8 and minute 30, shown as
        // "08:30". A default that is not an Integer leaves time at 0, which shows as 00:00.
        hour=time / 60;
        minute=time - hour * 60;
        setSummary(
            String.format("%02d:%02d", hour,
                minute));
    }
}
