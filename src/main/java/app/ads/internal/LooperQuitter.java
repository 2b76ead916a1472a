/*
 * Quits the looper of whatever thread executes run(), so post it to the target looper's thread.
 */
package app.ads.internal;

import android.os.Looper;

public final class LooperQuitter implements Runnable {
  @Override
  public final void run() {
    Looper.myLooper().quit();
  }
}
