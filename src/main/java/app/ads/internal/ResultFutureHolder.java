/*
 * Holds a list of futures of ad results, either as given or as one already-completed future that
 * wraps a single result.
 */
package app.ads.internal;

import java.util.Collections;
import java.util.List;

public final class ResultFutureHolder {
    public final List<? extends ResultFuture<? extends AdResult>> futures;

    public ResultFutureHolder(List<? extends ResultFuture<? extends AdResult>> list) {
        this.futures = list;
    }

    public ResultFutureHolder(AdResult result) {
        this.futures = Collections.singletonList(new CompletedResultFuture<>(result));
    }
}
