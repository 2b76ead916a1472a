/*
 * Posted to the main thread by DeleteRunnable after the database update, to redraw the adapter's
 * list.
 */
package app.daylist;

/**
 * Notify the adapter
 */
public class DeleteNotifyRunnable implements Runnable {
    public final DeleteRunnable deleteRunnable;

    public DeleteNotifyRunnable(final DeleteRunnable deleteRunnableArg) {
        deleteRunnable = deleteRunnableArg;
    }

    @Override
    public void run() {
        deleteRunnable.deleteListener.adapter.notifyDataSetChanged();
    }
}
