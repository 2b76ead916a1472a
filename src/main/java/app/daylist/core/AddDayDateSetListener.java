package app.daylist.core;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrono.autoworktime.AutoWorktimeActivity;

import app.daylist.data.TimeReportDatabase;

import java.util.Calendar;

/**
 * Adds the day picked in the menu's date picker. A day that is already there is not doubled, and a
 * deleted one comes back.
 */
public class AddDayDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final AutoWorktimeActivity activity;

    public AddDayDateSetListener(AutoWorktimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        TimeReportDatabase database = TimeReportDatabase.ensureInstance();
        int day = year * 10000 + (month + 1) * 100 + dayOfMonth;
        if (database.hasDay(day)) {
            database.setDeleted(day, false);
        } else {
            // The periods are found by the original arrive time, so the new day gets its midnight
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, dayOfMonth);
            database.upsertDay(day, null, calendar.getTimeInMillis(), null, null, null, null, 0L, null);
        }
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "AddDay");
        params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, Integer.toString(day));
        activity.analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }
}
