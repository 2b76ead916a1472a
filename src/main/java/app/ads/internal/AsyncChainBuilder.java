/*
 * Starts chains of asynchronous steps for an input of type E. Each chain receives this builder,
 * and through it the MetadataSource, ChainRegistry and ScheduledExecutorService held here.
 * startChain begins with no futures, chainOf with one future that also serves as the chain's typed
 * value, and chainAll with a fixed list of futures.
 */
package app.ads.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public abstract class AsyncChainBuilder<E> {
    public final MetadataSource keysetHandle;
    public final ChainRegistry<E> registry;
    public final ScheduledExecutorService executor;
    public static final ResultFuture<?> EMPTY_FUTURE = new CompletedResultFuture<Object>(null);

    public final ChainStart startChain(E input) {
      return new ChainStart(this, input, null);
    }

    public final <I> TypedChain<I> chainOf(E input, ResultFuture<I> future) {
      List futures = Collections.singletonList(future);
      return new TypedChain<>(this, input, future, futures, future);
    }

    public final MultiChain chainAll(E input, ResultFuture<?>... futures) {
      // Arrays.asList wraps the varargs array without copying it, so the list has a fixed size.
      List futuresList = Arrays.asList(futures);
      return new MultiChain(this, input, futuresList, null);
    }

    public AsyncChainBuilder(MetadataSource registry, ScheduledExecutorService executor, ChainRegistry<E> registryFactory) {
        this.keysetHandle = registry;
        this.executor = executor;
        this.registry = registryFactory;
    }
}
