/*
 * Runs the owner's pendingCallback as read when run() executes, not at construction, and does
 * nothing if that field is null then.
 */
package app.ads.internal;

public final class PendingCallbackRunner implements Runnable {
  public final AdController owner;

  @Override
  public final void run() {
    PendingCallback callback = owner.pendingCallback;
    if (callback != null) {
      callback.execute();
    }
  }

  public PendingCallbackRunner(AdController owner) {
    this.owner = owner;
  }
}
