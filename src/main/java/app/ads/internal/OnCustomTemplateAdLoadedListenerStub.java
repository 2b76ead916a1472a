/*
 * Receives custom-template-ad-loaded callbacks over a binder and turns them into
 * onCustomTemplateAdLoaded calls. asInterface returns null for a null binder, the local object
 * when the binder belongs to the same process, and a proxy otherwise. dispatchTransaction accepts
 * only code 1. It reads the ad binder from the Parcel, wraps it the same way, and reports success
 * after writing no exception.
 */
package app.ads.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class OnCustomTemplateAdLoadedListenerStub extends BaseStub implements OnCustomTemplateAdLoadedListener {

    public OnCustomTemplateAdLoadedListenerStub() {
        super("com.google.android.gms.ads.internal.formats.client.IOnCustomTemplateAdLoadedListener");
    }

    public static OnCustomTemplateAdLoadedListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnCustomTemplateAdLoadedListener");
        if (queryLocalInterface instanceof OnCustomTemplateAdLoadedListener) {
            return (OnCustomTemplateAdLoadedListener) queryLocalInterface;
        }
        return new OnCustomTemplateAdLoadedListenerProxy(iBinder);
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Returning false leaves any other code unhandled for the caller.
        if (code != 1) {
            return false;
        }
        IBinder readStrongBinder = data.readStrongBinder();
        NativeCustomTemplateAd ad = null;
        // A null binder is passed on as a null ad instead of failing.
        if (!(readStrongBinder == null)) {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
            if (queryLocalInterface instanceof NativeCustomTemplateAd) {
                ad = (NativeCustomTemplateAd) queryLocalInterface;
            } else {
                ad = new NativeCustomTemplateAdProxy(readStrongBinder);
            }
        }
        onCustomTemplateAdLoaded(ad);
        reply.writeNoException();
        return true;
    }
}
