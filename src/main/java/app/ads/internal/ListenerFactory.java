/*
 * Pairs the AdEventListener and the Executor drawn from the two providers into a new
 * ListenerWithExecutor on each get call. This is the same pair type that listener sets such as
 * AdClickListenerBroadcaster are built from.
 */
package app.ads.internal;

import java.util.concurrent.Executor;

import support.helpers.Helpers;

public final class ListenerFactory implements Supplier {
    public final Provider<Executor> executorProvider;
    public final Provider<AdEventListener> listenerProvider;

    public ListenerFactory(Provider<AdEventListener> listenerProvider, Provider<Executor> executorProvider) {
        this.listenerProvider = listenerProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public final Object get() {
        AdEventListener listener = this.listenerProvider.get();
        Executor executor = this.executorProvider.get();
        ListenerWithExecutor pair = new ListenerWithExecutor<>(listener, executor);
        Helpers.checkNotNull(pair, "Cannot return null from a non-@Nullable @Provides method");
        return pair;
    }
}
