/*
 * Supplies Metadata asynchronously. It submits a MetadataCallable built from this provider to the
 * metadata source and returns the future that the source hands back.
 */
package app.ads.internal;

public final class MetadataProvider implements SignalProvider<Metadata> {
    public final MetadataSource metadataSource;
    public final RequestConfig config;

    public MetadataProvider(MetadataSource metadataSource, RequestConfig config) {
        this.metadataSource = metadataSource;
        this.config = config;
    }

    @Override
    public final AsyncValue<Metadata> fetch() {
        return this.metadataSource.submit(new MetadataCallable(this));
    }
}
