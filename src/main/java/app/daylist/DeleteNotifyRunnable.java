package app.daylist;

/**
 * Notify the adapter
 */
public class DeleteNotifyRunnable implements Runnable {
    public final DeleteRunnable outer;

    public DeleteNotifyRunnable(final DeleteRunnable outerArg) {
        outer = outerArg;
    }

    @Override
    public void run() {
        outer.outer.adapter.notifyDataSetChanged();
    }
}
