/*
 * ImmersiveListener whose setImmersive ignores both arguments; INSTANCE is a shared instance
 * callers can reuse.
 */
package app.ads.internal;

import android.content.Context;

public final class NoOpImmersiveListener implements ImmersiveListener {
  public static final ImmersiveListener INSTANCE = new NoOpImmersiveListener();

  @Override
  public final void setImmersive(boolean immersiveMode, Context context) {
    // Do nothing.
  }
}
