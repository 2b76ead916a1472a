/*
 * Supplies an AdStorage built by AdStorageBuilder from a context and a zzbaj, both fetched from
 * the providers on each get call. The module argument is accepted but not stored, and a null
 * result from the builder fails the check.
 */
package app.ads.internal;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbaj;

import support.helpers.Helpers;

public final class AdStorageFactory implements Supplier {
    public final Provider<Context> contextProvider;
    public final Provider<zzbaj> versionInfoProvider;

    public AdStorageFactory(AdStorageModule module, Provider<Context> contextProvider, Provider<zzbaj> versionInfoProvider) {
        this.contextProvider = contextProvider;
        this.versionInfoProvider = versionInfoProvider;
    }

    @Override
    public final Object get() {
        Context context = this.contextProvider.get();
        zzbaj versionInfo = this.versionInfoProvider.get();
        AdStorage storage = new AdStorageBuilder().create(context, versionInfo);
        Helpers.checkNotNull(storage, "Cannot return null from a non-@Nullable @Provides method");
        return storage;
    }
}
