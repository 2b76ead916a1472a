/*
 * Runs on the background thread started by DeleteClickListener. It marks the day deleted in the
 * database by dayNumber, then posts a DeleteNotifyRunnable to the main looper so the adapter is
 * redrawn on the UI thread.
 */
package app.daylist;

import android.os.Handler;
import android.os.Looper;

import app.daylist.data.TimeReportDatabase;

public class DeleteRunnable implements Runnable {
    public final DeleteClickListener deleteListener;
    public final TimeReportDatabase database;
    public final DayEntry day;

    public DeleteRunnable(final DeleteClickListener deleteListenerArg, final TimeReportDatabase databaseArg, final DayEntry dayArg) {
        deleteListener = deleteListenerArg;
        database = databaseArg;
        day = dayArg;
    }
    @Override
    public void run() {
        database.setDeleted(day.dayNumber, true);
        Runnable task = new DeleteNotifyRunnable(this);
        Handler h = new Handler(Looper.getMainLooper());
        h.post(task);
    }
}
