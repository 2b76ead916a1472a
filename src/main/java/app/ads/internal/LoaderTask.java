/*
 * Builds a LoaderResult for one key. It starts the loader's main string load and, only when the
 * loaderExtraSignals flag is on, its extra load as well. It then joins both futures and lets
 * LoaderResultCombiner build the result from them on the background executor.
 */
package app.ads.internal;

import compat.base.helpers.util.Utils;

public final class LoaderTask implements SignalProvider<LoaderResult> {
    public SignalLoader loader;
    public String key;

    public LoaderTask(SignalLoader loader, MetadataSource manager, String key) {
        this.loader = loader;
        this.key = key;
    }

    @Override
    public final AsyncValue<LoaderResult> fetch() {
        new PendingValue();
        // With the flag off, this already completed null value fills the extra slot, so the join
        // and the combiner always get two futures.
        AsyncValue future2 = new ImmediateValue<>(null);
        Flag<Boolean> flag = Flags.loaderExtraSignals;
        // the extra value is only loaded when the flag is on
        if (ConfigRoot.instance.flagValues.get(flag).booleanValue()) {
            future2 = this.loader.loadExtra(this.key);
        }
        AsyncValue<String> future3 = this.loader.load(this.key);
        CombinedFuture list = Utils.whenAll(new AsyncValue[]{future2, future3});
        // The combiner holds the two original futures to read their values, while the transform
        // waits on the combined future.
        LoaderResultCombiner function = new LoaderResultCombiner(future2, future3);
        MetadataSource executor = ThreadPools.backgroundExecutor;
        return Utils.transform(list.future, new FunctionAdapter(function), executor);
    }
}
