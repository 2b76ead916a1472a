/*
 * Forwards an ad-click callback to the listeners held in the inherited ListenerSet by passing
 * onAdClicked to its dispatch.
 */
package app.ads.internal;

import java.util.Set;

public final class AdClickListenerBroadcaster extends ListenerSet<AdClickListener> implements AdClickListener {
    public AdClickListenerBroadcaster(Set<ListenerWithExecutor<AdClickListener>> set) {
        super(set);
    }

    @Override
    public final void onAdClicked() {
        dispatch(AdClickListener::onAdClicked);
    }
}
