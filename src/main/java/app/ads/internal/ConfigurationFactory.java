/*
 * Supplies a new Configuration on each call, either through the static provideConfiguration or
 * through the Supplier get, which build the value the same way. The null check follows the
 * contract for a provider result that must not be null.
 */
package app.ads.internal;

import support.helpers.Helpers;

public final class ConfigurationFactory implements Supplier {
    public static final ConfigurationFactory INSTANCE = new ConfigurationFactory();

    public static Configuration provideConfiguration() {
        Configuration configuration = new Configuration();
        Helpers.checkNotNull(configuration, "Cannot return null from a non-@Nullable @Provides method");
        return configuration;
    }

    @Override
    public final Object get() {
        Configuration configuration = new Configuration();
        Helpers.checkNotNull(configuration, "Cannot return null from a non-@Nullable @Provides method");
        return configuration;
    }
}
