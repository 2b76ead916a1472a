/*
 * Posted to the main looper by UndoRunnable to redraw the adapter once the entry is undeleted in
 * the database.
 */
package app.daylist;

public class UndoNotifyRunnable implements Runnable {
    public final UndoRunnable undoRunnable;

    public UndoNotifyRunnable(final UndoRunnable undoRunnableArg) {
        undoRunnable = undoRunnableArg;
    }

    @Override
    public void run() {
        undoRunnable.undoListener.deleteListener.adapter.notifyDataSetChanged();
    }
}
