/*
 * Runs the Runnable held in the shared AtomicReference at most once. getAndSet(null) takes and
 * clears it in one atomic step, so later or concurrent run calls find null and do nothing.
 */
package app.ads.internal;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicRunnable implements Runnable {
    public final AtomicReference reference;

    public AtomicRunnable(AtomicReference atomicReference) {
        this.reference = atomicReference;
    }

    @Override
    public final void run() {
        Runnable runnable = (Runnable) this.reference.getAndSet(null);
        if (runnable != null) {
            runnable.run();
        }
    }
}
