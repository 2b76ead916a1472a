/*
 * Creates a new TimeoutTask on every get from the session config and the time source supplied by
 * its two providers, with a fixed 10000L as the middle argument. Nothing is cached, so two get
 * calls give two separate tasks.
 */
package app.ads.internal;

import compat.base.helpers.util.Utils;

import vendor.mobile.sdk.core.common.util.TimeSource;

public final class TimeoutProvider implements Factory {
    public final Provider<SessionConfig> sessionConfigProvider;
    public final Provider<TimeSource> sourceProvider;

    public TimeoutProvider(Provider<SessionConfig> sessionConfigProvider,
                           Provider<TimeSource> sourceProvider) {
        this.sessionConfigProvider = sessionConfigProvider;
        this.sourceProvider = sourceProvider;
    }

    @Override
    public final Object get() {
        SessionConfig sessionConfig = this.sessionConfigProvider.get();
        TimeSource source = this.sourceProvider.get();
        TimeoutTask task = new TimeoutTask<>(sessionConfig, 10000L, source);
        Utils.checkNotNull(task, "Cannot return null from a non-@Nullable @Provides method");
        return task;
    }
}
