/*
 * Builds the NativeRequestInfo binding. Each get reads the app info, the response JSON and the
 * format string from its providers and generates a request id. It then wraps them with a flag
 * telling whether the format string equals "native". Every call builds a new object with a newly
 * generated id.
 */
package app.ads.internal;

import com.google.android.gms.ads.internal.zzk;
import com.google.android.gms.internal.ads.zzbaj;

import compat.base.helpers.util.Utils;

import org.json.JSONObject;

public final class RequestProviderFactory
        implements Factory {
    public final Provider<AdSettings> settings;
    public final Provider<zzbaj> appInfo;
    public final Provider<JSONObject> json;
    public final Provider<String> nativeFlag;

    public RequestProviderFactory(Provider<AdSettings> settings,
                                  Provider<zzbaj> appInfo,
                                  Provider<JSONObject> json,
                                  Provider<String> nativeFlag) {
        this.settings = settings;
        this.appInfo = appInfo;
        this.json = json;
        this.nativeFlag = nativeFlag;
    }

    @Override
    public final Object get() {
        this.settings.get();
        zzbaj appInfo = this.appInfo.get();
        JSONObject json = this.json.get();
        String nativeFlag = this.nativeFlag.get();

        // The literal comes first, so a null format string yields false instead of throwing. For
        // example, "banner" gives false and "native" gives true.
        boolean isNative = "native".equals(nativeFlag);
        zzk.zzlg();
        String requestId = RequestIds.generate();
        NativeRequestInfo info = new NativeRequestInfo(requestId, appInfo, nativeFlag, json, isNative);
        Utils.checkNotNull(info, "Cannot return null from a non-@Nullable @Provides method");
        return info;
    }
}
