/*
 * Runs one attempt to bind a PublisherAdView to its AdManagerHandle through zza. On success it
 * tells the parent loader's listener that the view is loaded; on failure it only logs an error and
 * the listener is not called.
 */
package app.ads.internal;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import support.helpers.Helpers;

public final class PublisherAdViewBinder implements Runnable {
    public final PublisherAdViewLoader parent;
    public final PublisherAdView adView;
    public final AdManagerHandle adBinding;

    public PublisherAdViewBinder(PublisherAdViewLoader parent, PublisherAdView adView, AdManagerHandle adBinding) {
        this.parent = parent;
        this.adView = adView;
        this.adBinding = adBinding;
    }

    @Override
    public final void run() {
        if (this.adView.zza(this.adBinding)) {
            this.parent.listener.onPublisherAdViewLoaded(this.adView);
            return;
        }
        Helpers.logError("Could not bind.");
    }
}
