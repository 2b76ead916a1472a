package app.daylist;

/**
 * Main-thread refresh after an undelete.
 */
public class UndoNotifyRunnable implements Runnable {
    public final UndoRunnable outer;

    public UndoNotifyRunnable(final UndoRunnable outerArg) {
        outer = outerArg;
    }

    @Override
    public void run() {
        outer.outer.outer.adapter.notifyDataSetChanged();
    }
}
