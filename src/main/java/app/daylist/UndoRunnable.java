package app.daylist;

import android.os.Handler;
import android.os.Looper;

/**
 * Undo
 */
public class UndoRunnable implements Runnable {
    public final UndoClickListener outer;

    public UndoRunnable(final UndoClickListener outerArg) {
        outer = outerArg;
    }
    @Override
    public void run() {
        outer.database.setDeleted(outer.entry.dayNumber, false);
        Runnable notifyChangedTask = new UndoNotifyRunnable(this);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(notifyChangedTask);
    }
}
