/*
 * Turns an immersive request into showing a rewarded ad. The host's rewardedAd is cast to
 * RewardedAdDelegate, receives the immersive flag first, and is then shown with the context
 * wrapped in a WrappedValue.
 */
package app.ads.internal;

import android.content.Context;
import android.os.RemoteException;

import app.dynamic.WrappedValue;
import common.util.AdLog;

public final class RewardedShower implements ImmersiveListener {
  public final AdRewardHost host;

  @Override
  public final void setImmersive(boolean useWindowOverlay, Context context) {
    try {
      ((RewardedAdDelegate) host.rewardedAd).setImmersiveMode(useWindowOverlay);
      ((RewardedAdDelegate) host.rewardedAd).show(new WrappedValue<>(context));
    } catch (RemoteException e) {
      // A RemoteException from either call is logged and swallowed, so the caller gets no signal
      // that the ad did not show.
      AdLog.log("Cannot show rewarded .", e);
    }
  }

  public RewardedShower(AdRewardHost host) {
    this.host = host;
  }
}
