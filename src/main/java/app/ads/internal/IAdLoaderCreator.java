/*
 * Declares the binder interface through which an ad loader is configured. It covers listeners for
 * the ad formats, custom template callbacks keyed by template id, native and publisher view
 * options, a correlator and access to the video controller.
 */
package app.ads.internal;

import android.os.IInterface;

import com.google.android.gms.ads.formats.PublisherAdViewOptions;
import com.google.android.gms.internal.ads.zzadx;
import com.google.android.gms.internal.ads.zzaiz;
import com.google.android.gms.internal.ads.zzyb;

public interface IAdLoaderCreator extends IInterface {
    VideoControllerInterface getVideoController();

    void setAdListener(zzadx options);

    void setAdLoaderListener(AdViewLoadedListener listener, zzyb adSize);

    void setAppEventListener(AppEventCallback callback);

    void setCorrelator(Correlator correlator);

    /**
     * Registers a separate load listener and click listener for the template named by templateId.
     */
    void setCustomTemplateListener(String templateId, OnCustomTemplateAdLoadedListener loadedListener, CustomClickListener clickListener);

    void setNativeAdOptions(zzaiz options);

    void setNativeListener(NativeAdListener listener);

    void setOnCustomTemplateAdListener(AdLoadedListener listener);

    void setPublisherAdViewOptions(PublisherAdViewOptions publisherAdViewOptions);

    void setRewardedListener(RewardedListener listener);

    void setVideoListener(VideoListener listener);
}
