/*
 * Builds a new ExecutorTaskRunner on every get() call, pulling the Executor and TaskSource from
 * their providers at that moment instead of at construction.
 */
package app.ads.internal;

import java.util.concurrent.Executor;

public final class ExecutorFactory implements Supplier {
  public final Provider<Executor> executor;
  public final Provider<TaskSource> taskProvider;

  public ExecutorFactory(Provider<Executor> executor, Provider<TaskSource> taskProvider) {
    this.executor = executor;
    this.taskProvider = taskProvider;
  }

  @Override
  public final Object get() {
    return new ExecutorTaskRunner(executor.get(), taskProvider.get());
  }
}
