/*
 * Marshals calls to the native ad view holder delegate across a binder. Each method writes its
 * arguments into a Parcel and sends a transaction code: 1 for bindAd, 3 for
 * bindClickConfirmingView and 2 for unbindAd. These codes must match the ones the remote side
 * dispatches on.
 */
package app.ads.internal;

import android.os.IBinder;
import android.os.Parcel;

import app.dynamic.ObjectWrapper;

public final class NativeAdViewHolderDelegateProxy extends BaseProxy implements NativeAdViewHolderDelegate {
    public NativeAdViewHolderDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.formats.client.INativeAdViewHolderDelegate");
    }

    @Override
    public final void bindAd(ObjectWrapper wrapper) {
        Parcel data = obtainData();
        ParcelUtil.writeInterface(data, wrapper);
        sendTransaction(1, data);
    }

    @Override
    public final void bindClickConfirmingView(ObjectWrapper wrapper) {
        Parcel data = obtainData();
        ParcelUtil.writeInterface(data, wrapper);
        sendTransaction(3, data);
    }

    @Override
    public final void unbindAd() {
        sendTransaction(2, obtainData());
    }
}
