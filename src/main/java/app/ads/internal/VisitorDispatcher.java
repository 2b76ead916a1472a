/*
 * Delivers the stored LoadResult to a listener by casting it to LoadResultHandler and calling
 * onResult.
 */
package app.ads.internal;

public final class VisitorDispatcher implements ListenerAction {
    public final LoadResult result;

    public VisitorDispatcher(LoadResult result) {
        this.result = result;
    }

    @Override
    public final void invoke(Object obj) {
        ((LoadResultHandler) obj).onResult(this.result);
    }
}
