/*
 * Declares a binder interface with a single onAdMuted callback.
 */
package app.ads.internal;

import android.os.IInterface;

public interface IOnAdMutedListener extends IInterface {
    void onAdMuted();
}
