/*
 * Loads one period's days and installs the list adapter for the fragment. run queries
 * TimeReportDatabase on the calling thread, then stores the days and a new DayItemArrayAdapter on
 * the fragment. Any day the fragment had expanded is restored on the adapter before it is shown.
 * The view steps are then posted to the main looper: attach the adapter, clear focus, restore the
 * scroll position after layout, and update the sum row.
 */
package app.daylist;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.daylist.data.TimeReportDatabase;

/**
 * Load data
 */
public class DayListLoader implements Runnable {
    public final DayListFragment fragment;

    public DayListLoader(final DayListFragment dayListFragmentArg) {
        fragment = dayListFragmentArg;
    }

    @Override
    public void run() {
        if (DebugFlags.DEBUG)
            android.util.Log.d("DayList", "loadData(): object Year-Period: " + Integer.toString(fragment.year) + "-" + Integer.toString(fragment.period));

        // Get start and end date of the period
        Pair<String, String> start_end_dates = fragment.getPeriodDates();

        // Read data from database
        TimeReportDatabase database = TimeReportDatabase.ensureInstance();
        // The start and end dates from getPeriodDates bound the query, and the result is kept on
        // the fragment for the new adapter.
        fragment.dayItems = database.queryDaysBetween(start_end_dates.first, start_end_dates.second);

        if (fragment.listener == null)
            android.util.Log.wtf("DayList", "mCallbackToActivity is null");
        // The database's last state becomes showAtWork. The expanded day is set before the adapter
        // is attached, so the first getView already draws that row open with its picker.
        fragment.adapter = new DayItemArrayAdapter(fragment.listener, fragment, fragment.dayItems, database.getLastState());

        // When reopening a period: Expand the day in need of new input, if any.
        if (fragment.expandedDay != DayListFragment.NO_POSITION)
            fragment.adapter.setDayToExpandExternal(fragment.expandedDay, fragment.selectedTimeView);

        if (DebugFlags.DEBUG) android.util.Log.d("DayList", "mAdapter: " + fragment.adapter);


        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Must set the adapter after loading, therefore run it on UI thread
                fragment.setListAdapter(fragment.adapter);

                if (DebugFlags.DEBUG)
                    android.util.Log.v("DayList", "DayList " + fragment.year + "-" + fragment.period + " getListAdapter(): " + fragment.listAdapter);

                // Clearing focus before the scroll restore means no child view keeps focus from
                // the previous list contents.
                fragment.listView.clearFocus();

                // Restore the scroll position once the list view has been laid out
                fragment.listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs from the list view's own queue, after the view has processed the
                        // new adapter, so the saved index and pixel offset apply to the new rows.
                        fragment.listView.setSelectionFromTop(fragment.scrollIndex, fragment.scrollOffset);
                        if (DebugFlags.DEBUG)
                            android.util.Log.d(fragment.toString(), "onPreDraw(): Restoring scroll pos index = " + fragment.scrollIndex + " offset = " + fragment.scrollOffset);

                        if (DebugFlags.DEBUG)
                            android.util.Log.d(fragment.toString(), "onPreDraw(): Number of list items: " + fragment.listView.getCount());
                    }
                });

                // The sum row is updated only after the adapter is attached, from the freshly
                // loaded days.
                fragment.updateSumRow();
            }
        };
        // A Handler on the main looper runs the task on the UI thread after run has returned.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(task);
    }
}
