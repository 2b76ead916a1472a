/*
 * Handles a message for an AdContainer: when AdContainer.shouldHandle accepts the message map, it
 * calls onGmsg on the owner's delegate, and the first argument is ignored.
 */
package app.ads.internal;

import java.util.Map;

public final class ContainerGmsgHandler implements JsListener<Object> {
    public final AdContainer owner;

    public ContainerGmsgHandler(AdContainer container) {
        this.owner = container;
    }

    @Override
    public final void handle(Object obj, Map<String, String> map) {
        if (AdContainer.shouldHandle(this.owner, map)) {
            this.owner.delegate.onGmsg();
        }
    }
}
