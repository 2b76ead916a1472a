/*
 * Acts as its own already-completed signal: createFuture wraps this object, and fill writes the
 * application's package name into the given Bundle. It also writes the version code when package
 * info was supplied.
 */
package app.ads.internal;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import javax.annotation.Nullable;

public final class PackageInfoBundleSource implements Signal, ResultProvider<Signal<Bundle>> {
    public final PackageInfo packageInfo;
    public final ApplicationInfo applicationInfo;

    @Override
    public final ResultFuture<Signal<Bundle>> createFuture() {
        return new CompletedResultFuture<>(this);
    }

    @Override
    public final void fill(Object obj) {
        Bundle bundle = (Bundle) obj;
        String packageName = this.applicationInfo.packageName;
        PackageInfo packageInfo = this.packageInfo;
        // packageInfo may be null, so the version code is written only when it is present.
        Integer versionCode = packageInfo == null ? null : packageInfo.versionCode;
        bundle.putString("", packageName);
        if (versionCode != null) {
            bundle.putInt("", versionCode.intValue());
        }
    }

    public PackageInfoBundleSource(ApplicationInfo applicationInfo, @Nullable PackageInfo packageInfo) {
        this.applicationInfo = applicationInfo;
        this.packageInfo = packageInfo;
    }
}
