/*
 * Removes one day from the list and offers to undo it. onClick collapses and clears any expansion
 * and removes the day from the adapter at once. It then marks the day deleted in the database on a
 * new thread through DeleteRunnable and logs an analytics event. Last, it shows an indefinite
 * Snackbar whose undo action is an UndoClickListener that shares this listener's adapter and
 * position.
 */
package app.daylist;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrono.autoworktime.AutoWorktimeActivity;
import com.renrono.autoworktime.R;

import app.daylist.data.TimeReportDatabase;

public class DeleteClickListener implements View.OnClickListener {
    public final DayItemArrayAdapter adapter;
    public final DayItemArrayAdapter.ViewHolder holder;
    public final ViewGroup parent;
    /**
     * Row position at inflation time; UndoClickListener reinserts the day here.
     */
    public final int position;

    public DeleteClickListener(final DayItemArrayAdapter adapterArg, final DayItemArrayAdapter.ViewHolder holderArg, final ViewGroup parentArg, final int positionArg) {
        adapter = adapterArg;
        holder = holderArg;
        parent = parentArg;
        position = positionArg;
    }

    public void onClick(View view) {
        TimeReportDatabase database = TimeReportDatabase.ensureInstance();

        DayEntry day = holder.day;

        // Collapsing and clearing first drops the adapter's references to this row before the day
        // leaves the list.
        adapter.collapseExpandedDay();
        adapter.clearHighlight();
        adapter.remove(day);

        // Delete in db
        Runnable task = new DeleteRunnable(this, database, day);
        Thread thread = new Thread(task);
        thread.start();

        // The activity callback must be an AutoWorktimeActivity, whose undelete_snackbar_target
        // view anchors the Snackbar.
        View bottomWidget = ((AutoWorktimeActivity) adapter.activityCallback).
                findViewById(R.id.undelete_snackbar_target);
        if (DebugFlags.DEBUG) Log.d("DayItemArrayAdapter", "View for Snackbar: " + bottomWidget);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "DeleteDay");
        params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, Integer.toString(day.dayNumber));
        adapter.analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

        // LENGTH_INDEFINITE keeps the undo offer on screen until it is dismissed or replaced; the
        // message shows the weekday and the date text.
        Snackbar snackbar = Snackbar.make(
                bottomWidget,
                String.format(
                        parent.getResources().getString(R.string.text_snackbar_deleted),
                        DateFormat.format("EE", day.getDate()),
                        day.getDateText()),
                Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(R.string.text_undo, new UndoClickListener(this, day, database));

        snackbar.show();

    }
}
