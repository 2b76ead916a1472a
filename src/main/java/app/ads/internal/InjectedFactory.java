/*
 * Supplies a new AdServiceComponent on every get() call. It is built from a Context, an Executor
 * and an AdService fetched from the three providers only when get() runs. Because get() returns
 * Object, callers must cast the result.
 */
package app.ads.internal;

import android.content.Context;

import java.util.concurrent.Executor;

public final class InjectedFactory implements Supplier {
  public final Provider<Context> contextProvider;
  public final Provider<Executor> executorProvider;
  public final Provider<AdService> serviceProvider;

  public InjectedFactory(
      Provider<Context> contextProvider,
      Provider<Executor> executorProvider,
      Provider<AdService> serviceProvider) {
    this.contextProvider = contextProvider;
    this.executorProvider = executorProvider;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public final Object get() {
    return new AdServiceComponent(contextProvider.get(), executorProvider.get(), serviceProvider.get());
  }
}
