/*
 * Runs on the thread started by UndoClickListener. It clears the deleted flag for the entry's
 * dayNumber, then posts an UndoNotifyRunnable to the main looper to redraw the list.
 */
package app.daylist;

import android.os.Handler;
import android.os.Looper;

/**
 * Undo
 */
public class UndoRunnable implements Runnable {
    public final UndoClickListener undoListener;

    public UndoRunnable(final UndoClickListener undoListenerArg) {
        undoListener = undoListenerArg;
    }
    @Override
    public void run() {
        undoListener.database.setDeleted(undoListener.entry.dayNumber, false);
        Runnable notifyChangedTask = new UndoNotifyRunnable(this);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(notifyChangedTask);
    }
}
