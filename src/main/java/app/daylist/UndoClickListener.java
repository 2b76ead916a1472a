/*
 * Undo action of the delete Snackbar. onClick puts the entry back into the adapter at the position
 * stored in the DeleteClickListener. It then clears the deleted flag in the database on a new
 * thread through UndoRunnable and logs an undelete analytics event.
 */
package app.daylist;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.daylist.data.TimeReportDatabase;

public class UndoClickListener implements View.OnClickListener {
    public final DeleteClickListener deleteListener;
    public final DayEntry entry;
    public final TimeReportDatabase database;

    public UndoClickListener(final DeleteClickListener deleteListenerArg, final DayEntry dayArg, final TimeReportDatabase databaseArg) {
        deleteListener = deleteListenerArg;
        entry = dayArg;
        database = databaseArg;
    }

    @Override
    public void onClick(View v) {
        // Undelete this item
        deleteListener.adapter.insert(entry, deleteListener.position);

        // Undelete in db
        Runnable undeleteTask = new UndoRunnable(this);
        // The database call runs off the UI thread, while the adapter has already been changed on
        // it.
        Thread undeleteThread = new Thread(undeleteTask);
        undeleteThread.start();

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "UndeleteDay");
        params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, Integer.toString(entry.dayNumber));
        deleteListener.adapter.analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }
}
