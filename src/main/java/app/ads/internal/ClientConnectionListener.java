/*
 * Reacts to a service connection for a ClientConnector by starting one background ConnectionTask
 * with the held request and result holder. It then registers a ConnectionResultTask on the
 * holder's listener list, run through the callback executor, so the background future is linked to
 * the holder. The owner's lock and handled flag are shared with the owner and let only the first
 * onConnected call do this work.
 */
package app.ads.internal;

import android.os.Bundle;

import com.google.android.gms.internal.ads.zzvt;

import java.util.concurrent.Executor;

import vendor.mobile.sdk.core.common.api.internal.ConnectionListener;

public final class ClientConnectionListener implements ConnectionListener {
    public final ClientConnector owner;
    public final zzvt request;
    public final ResultFuture callbackHolder;

    public ClientConnectionListener(ClientConnector owner, zzvt request, ResultFuture callbackHolder) {
        this.owner = owner;
        this.request = request;
        this.callbackHolder = callbackHolder;
    }

    @Override
    public final void onSuspended(int cause) {
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // The check and set of handled happen under the owner's lock, so two callbacks sharing one
        // owner cannot both pass the check.
        synchronized (owner.lock) {
            // only the first connection is handled
            if (owner.handled) {
                return;
            }
            // This is set before the null check on the client, so a connection that arrives while
            // the owner has no client still uses up the single run, and no later call starts the
            // task.
            owner.handled = true;
            ServiceClient pending = owner.client;
            if (pending == null) {
                return;
            }

            AsyncValue future = ThreadPools.submit(new ConnectionTask(this, pending, request, callbackHolder));
            Executor executor = AdExecutors.callbackExecutor;
            // The result task gets the same future the pool returned, and the holder runs it
            // through the callback executor rather than on the background thread.
            callbackHolder.listeners.add(new ConnectionResultTask(callbackHolder, future), executor);
        }
    }
}
