/*
 * Builds the graph of value providers that ends in an interstitial ad future. The constructor
 * turns the supplied modules and the parent component into a long chain of providers, each stored
 * in a public field and each built from fields assigned before it. Twenty-three signal collectors
 * feed one aggregator, which the timer turns into a bundle future. That future flows through the
 * zzary request-info future into the ad response future, next to the ad request loader and its
 * load-listener dispatcher. The response, a registry of setting handlers keyed by name, and a load
 * task that selects from a name-keyed renderer map together feed the interstitial ad future.
 * createAdsComponent then hands this whole component to a new subcomponent for each call.
 */
package app.ads.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.internal.overlay.zzo;
import com.google.android.gms.ads.reward.AdMetadataListener;
import com.google.android.gms.internal.ads.zzary;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public final class AdsComponentImpl extends AdsComponentBase {
    /**
     * Parent component. The constructor reads many of its provider fields: configuration source,
     * context, version info, time source, executors, preferences, device info and others. It must
     * therefore be fully wired before this object is built.
     */
    public final AdsComponent2 component;
    /**
     * App name from the app module. It is read by the config store and by the app id signal
     * collector.
     */
    public ValueProvider<String> appNameProvider;
    /**
     * Config store built from the context module, the parent's configuration source and the app
     * name. The context, clock, config snapshot and config prefs providers are all derived from
     * it.
     */
    public ValueProvider<ConfigStore> appStateProvider;
    public ValueProvider<Context> contextProvider;
    /**
     * Supplies a Clock derived from the config store. The task scheduler and storage providers
     * take it.
     */
    public ValueProvider<Clock> settingsProvider;
    public ValueProvider<TaskScheduler> schedulerProvider;
    public ValueProvider<Contribution<Adapter>> sessionProvider;
    public ValueProvider<String> tokenProvider;
    public ValueProvider<String> userAgentProvider;
    /**
     * Supplies the SessionTracker, built from the parent's context and version info, the token,
     * default params and the user agent. The request factory, the signal handler and the ad view
     * builder all read it.
     */
    public ValueProvider<SessionTracker> signalsProvider;
    /**
     * Supplies the RequestFactory. Each request-side contribution (adapter, load, open, ad event
     * and close) is built from this one provider.
     */
    public ValueProvider<RequestFactory> jsonProvider;
    public ValueProvider<Contribution<Adapter>> adapterProvider;
    public ValueProvider<Context> applicationContextProvider;
    /**
     * Supplies a SettingsStore built from the application context and the token. The rendering
     * bridge and the consent holder read it.
     */
    public ValueProvider<SettingsStore> httpProvider;
    /**
     * Supplies an AppInfoHolder built from the parent's app id. It is the only field passed
     * through SingleCheckProvider.wrap instead of ScopedProvider.wrap.
     */
    public ValueProvider<AppInfoHolder> networkProvider;
    public ValueProvider<LoaderFactory> loaderProvider;
    /**
     * Supplies the Settings object from the app module. It is passed to storage, several signal
     * collectors, the storage tracker, the ad request loader and parameters, the ad response
     * future and the first-party renderer.
     */
    public ValueProvider<Settings> componentProvider;
    public ValueProvider<Storage> storageProvider;
    public ValueProvider<TrackerHolder> trackerProvider;
    public ValueProvider<String> adUnitProvider;
    public ValueProvider<RequestProcessor> requestProvider;
    /**
     * Supplies the RenderingBridge that joins the settings store and the request processor. The ad
     * request, rendering load and rendering close contributions are all made from it.
     */
    public ValueProvider<RenderingBridge> viewProvider;
    public ValueProvider<Contribution<Adapter>> adRequestProvider;
    public ValueProvider<ListenerFactory> listenerProvider;
    /**
     * Adapter contributions from the listener module, built with the ListenerFactory and the
     * executor. Together with the next field it forms the two collection inputs of the adapter
     * set.
     */
    public ValueProvider<Set<Contribution<Adapter>>> listenerSet;
    public ValueProvider<Set<Contribution<Adapter>>> extraListenerSet;
    public ValueProvider<SignalSource> signalProvider;
    public ValueProvider<SignalSource> renderProvider;
    /**
     * Map with exactly two entries, SignalType.SIGNALS and SignalType.RENDERER. It is read only by
     * the signal handler.
     */
    public ValueProvider<Map<SignalType, SignalSource>> signalMap;
    public ValueProvider<SignalHandler> signalHandlerProvider;
    public ValueProvider<Set<Contribution<SignalEvent>>> signalSetProvider;
    /**
     * Raw-typed set holding one individual provider, SignalEventSourceFactory.INSTANCE. It is
     * handed to the consent holder.
     */
    public ValueProvider signalEventSet;
    public ValueProvider<ConsentHolder> consentProvider;
    public ValueProvider<Contribution<SignalEvent>> consentEventProvider;
    public ValueProvider<Set<Contribution<SignalEvent>>> consentSetProvider;
    public ValueProvider<MuteHolder> muteProvider;
    public ValueProvider<MuteHandler> muteHandlerProvider;
    public ValueProvider<Contribution<SignalEvent>> muteEventProvider;
    /**
     * Combined set of signal event contributions: two collections (the signal event set and the
     * consent set) and two single contributions (consent and mute).
     */
    public ValueProvider<Set<Contribution<SignalEvent>>> muteEventSetProvider;
    /**
     * Raw-typed dispatcher over the combined signal event set. The timer is built from it.
     */
    public ValueProvider muteEventSet;
    /**
     * Timer built from the executor, the parent's scheduled executor and the signal event
     * dispatcher. It is shared by the bundle future, the timer string future, the request info and
     * response futures, three renderers, the load task and the interstitial ad future.
     */
    public ValueProvider<Timer> timerProvider;
    public ValueProvider<AdUnitSignalCollector> adUnitCollectorProvider;
    public ValueProvider<CachedDeviceSignalCollector> cachedDeviceCollectorProvider;
    public ValueProvider<SettingsSignalCollector> settingsCollectorProvider;
    public ValueProvider<ExecutorSettingsSignalCollector> executorSettingsCollectorProvider;
    public ValueProvider<Set<String>> signalKeysProvider;
    public ValueProvider<ContextSetSignalCollector> contextSetCollectorProvider;
    public ValueProvider<AppContextSignalCollector> appContextCollectorProvider;
    public ValueProvider keySetCollectorProvider;
    public ValueProvider<Bundle> extrasBundleProvider;
    public ValueProvider<BundleSignalCollector> bundleCollectorProvider;
    public ValueProvider<ContextSignalCollector> contextCollectorProvider;
    public ValueProvider<ApplicationInfo> applicationInfoProvider;
    public ValueProvider<PackageInfo> packageInfoProvider;
    public ValueProvider<PackageSignalCollector> packageCollectorProvider;
    public ValueProvider<AppIdSignalCollector> appIdCollectorProvider;
    public ValueProvider<ExecutorContextSignalCollector> executorContextCollectorProvider;
    public ValueProvider<ConfigSnapshot> configSnapshotProvider;
    public ValueProvider<AsyncValue<String>> stringFutureProvider;
    public ValueProvider<StringFutureSignalCollector> stringFutureCollectorProvider;
    public ValueProvider<VersionSignalCollector> versionCollectorProvider;
    public ValueProvider<DeviceContextSignalCollector> deviceContextCollectorProvider;
    public ValueProvider<ExecutorSignalCollector> executorCollectorProvider;
    public ValueProvider<PreferencesSignalCollector> preferencesCollectorProvider;
    public ValueProvider<BasicSignalCollector> basicCollectorProvider;
    public ValueProvider<RequestSettingsSignalCollector> requestSettingsCollectorProvider;
    public ValueProvider<DeviceInfoSignalCollector> deviceInfoCollectorProvider;
    public ValueProvider<AdIdSignalCollector> adIdCollectorProvider;
    /**
     * Set of exactly twenty-three collectors: twenty-one created in the constructor and two taken
     * straight from the parent.
     */
    public ValueProvider<Set<SignalCollector<? extends Signal<Bundle>>>> signalCollectorSetProvider;
    public ValueProvider<SignalAggregator<Bundle>> signalAggregatorProvider;
    /**
     * Bundle future joining the timer and the signal aggregator. The mute processor and the zzary
     * request-info future read it.
     */
    public ValueProvider<AsyncValue<Bundle>> bundleFutureProvider;
    public ValueProvider<MuteContext> muteContextProvider;
    public ValueProvider<MuteTask> muteTaskProvider;
    public ValueProvider<MuteProcessor> muteProcessorProvider;
    public ValueProvider<MuteListener> muteListenerProvider;
    public ValueProvider<Contribution<Adapter>> muteContributionProvider;
    /**
     * Adapter contributions: four single ones (session, adapter, ad request, mute) and two
     * collections (the listener sets). The adapter dispatcher is built over this set.
     */
    public ValueProvider<Set<Contribution<Adapter>>> adapterContributionSetProvider;
    public ValueProvider<AdapterDispatcher> adapterDispatcherProvider;
    public ValueProvider<Contribution<LoadListener>> trackerLoadProvider;
    public ValueProvider<Contribution<LoadListener>> requestLoadProvider;
    public ValueProvider<ConfigPrefs> configPrefsProvider;
    public ValueProvider<StorageTracker> storageTrackerProvider;
    public ValueProvider<Contribution<LoadListener>> storageLoadProvider;
    public ValueProvider<Contribution<LoadListener>> renderingLoadProvider;
    public ValueProvider<Set<Contribution<LoadListener>>> loadListenerSetProvider;
    public ValueProvider preferencesLoadReporterProvider;
    public ValueProvider<Contribution<LoadListener>> preferencesLoadProvider;
    /**
     * Load listener contributions: five single ones and one collection. The load-listener
     * dispatcher consumes this set, and the ad request loader consumes that dispatcher.
     */
    public ValueProvider<Set<Contribution<LoadListener>>> loadListenerContributionSetProvider;
    public ValueProvider<LoadListenerDispatcher> loadListenerDispatcherProvider;
    public ValueProvider<AppContextHolder> appContextHolderProvider;
    public ValueProvider<RendererLoader> rendererLoaderProvider;
    public ValueProvider<RendererRequest> rendererRequestProvider;
    public ValueProvider<AdRequestLoader> adRequestLoaderProvider;
    public ValueProvider<AdRequestParams> adRequestParamsProvider;
    public ValueProvider<AsyncValue<String>> timerStringFutureProvider;
    /**
     * Future of the zzary request info. It combines the timer, the signal bundle future, version
     * info, application and package info, the token, request extras, the timer string future,
     * config prefs and the user agent.
     */
    public ValueProvider<AsyncValue<zzary>> adRequestInfoFutureProvider;
    public ValueProvider<AsyncValue<AdResponse>> adResponseFutureProvider;
    public ValueProvider<SetCookieHandler> setCookieHandlerProvider;
    public ValueProvider<RenderInBrowserHandler> renderInBrowserHandlerProvider;
    public ValueProvider<StoreSettingHandler> storeSettingHandlerProvider;
    public ValueProvider<ContentUrlOptOutHandler> contentUrlOptOutHandlerProvider;
    public ValueProvider<ContentVerticalOptOutHandler> contentVerticalOptOutHandlerProvider;
    /**
     * Five setting handlers keyed by fixed strings. A handler can only be reached through the
     * registry under its exact key.
     */
    public ValueProvider<Map<String, SettingHandler>> settingHandlerMapProvider;
    public ValueProvider<SettingHandlerRegistry> settingHandlerRegistryProvider;
    /**
     * Provider returning this component itself. Loaders and renderers that need the component are
     * built from it.
     */
    public ValueProvider<AdsComponentBase> selfProvider;
    public ValueProvider<RtbInterstitialLoader> rtbInterstitialLoaderProvider;
    public ValueProvider<AdapterLookup> adapterLookupProvider;
    public ValueProvider<AdRenderer<InterstitialAd>> rtbInterstitialRendererProvider;
    public ValueProvider<ThirdPartyAdapterLoader> thirdPartyAdapterLoaderProvider;
    public ValueProvider<ThirdPartyRenderer<InterstitialAd, MediationAdapter, MediationListener>> thirdPartyRendererProvider;
    public ValueProvider<MediationConfig> mediationConfigProvider;
    public ValueProvider<AdViewBuilder> adViewBuilderProvider;
    public ValueProvider<FirstPartyAdRenderer> firstPartyRendererProvider;
    public ValueProvider<CustomRendererDelegate> customRendererDelegateProvider;
    public ValueProvider<CustomRenderContext> customRenderContextProvider;
    public ValueProvider<CustomAdRenderer<InterstitialAd>> customRendererProvider;
    public ValueProvider<CustomTabsAdRenderer> customTabsRendererProvider;
    public ValueProvider<AppModule.Options> appModuleOptionsProvider;
    public ValueProvider<RequestModule> requestModuleProvider;
    public ValueProvider<ExecutorModule> executorModuleProvider;
    public ValueProvider<RecursiveAdRenderer> recursiveRendererProvider;
    /**
     * Six interstitial renderers keyed by name. This map is the only input of the renderer
     * selector.
     */
    public ValueProvider<Map<String, AdRenderer<InterstitialAd>>> rendererMapProvider;
    public ValueProvider<RendererSelector<InterstitialAd>> rendererSelectorProvider;
    public ValueProvider<AdLoadTask<InterstitialAd>> adLoadTaskProvider;
    /**
     * Interstitial ad future, the point where the response, setting handler and load task branches
     * meet.
     */
    public ValueProvider<AsyncValue<InterstitialAd>> interstitialAdFutureProvider;
    public ValueProvider<Set<Contribution<ClickListener>>> clickListenerSetProvider;
    public ValueProvider<Set<Contribution<ClickListener>>> extraClickListenerSetProvider;
    public ValueProvider<Contribution<ImpressionListener>> trackerImpressionProvider;
    public ValueProvider<Set<Contribution<ImpressionListener>>> impressionListenerSetProvider;
    public ValueProvider<Set<Contribution<ImpressionListener>>> extraImpressionListenerSetProvider;
    public ValueProvider<ImpressionTracker> impressionTrackerProvider;
    public ValueProvider<Contribution<ImpressionListener>> impressionTrackerContributionProvider;
    public ValueProvider<Contribution<OpenListener>> trackerOpenProvider;
    public ValueProvider<Contribution<OpenListener>> requestOpenProvider;
    public ValueProvider<Set<Contribution<OpenListener>>> openListenerSetProvider;
    public ValueProvider<Set<Contribution<OpenListener>>> extraOpenListenerSetProvider;
    public ValueProvider<Contribution<AdEventListener>> trackerAdEventProvider;
    public ValueProvider<Contribution<AdEventListener>> requestAdEventProvider;
    public ValueProvider<Set<Contribution<AdEventListener>>> adEventListenerSetProvider;
    public ValueProvider<Set<Contribution<AdEventListener>>> extraAdEventListenerSetProvider;
    public ValueProvider<Set<Contribution<RevenueListener>>> revenueListenerSetProvider;
    public ValueProvider<Contribution<CloseListener>> trackerCloseProvider;
    public ValueProvider<Contribution<CloseListener>> requestCloseProvider;
    public ValueProvider<Contribution<CloseListener>> renderingCloseProvider;
    public ValueProvider<Set<Contribution<CloseListener>>> closeListenerSetProvider;
    public ValueProvider<Set<Contribution<CloseListener>>> extraCloseListenerSetProvider;
    public ValueProvider<Set<Contribution<CloseListener>>> additionalCloseListenerSetProvider;
    public ValueProvider<Contribution<CloseListener>> muteCloseProvider;
    public ValueProvider<Set<Contribution<AppEventListener>>> appEventListenerSetProvider;
    public ValueProvider<Set<Contribution<AppEventListener>>> extraAppEventListenerSetProvider;
    public ValueProvider<Set<Contribution<AppEventListener>>> appEventContributionSetProvider;
    public ValueProvider<AppEventDispatcher> appEventDispatcherProvider;
    public ValueProvider<Set<Contribution<zzo>>> overlayListenerSetProvider;
    public ValueProvider<Set<Contribution<VideoController.VideoLifecycleCallbacks>>> videoLifecycleCallbacksSetProvider;
    public ValueProvider<Set<Contribution<AdMetadataListener>>> adMetadataListenerSetProvider;
    public ValueProvider<Set<Contribution<AdMetadataListener>>> adMetadataContributionSetProvider;
    public ValueProvider<AdMetadataDispatcher> adMetadataDispatcherProvider;
    public ValueProvider<Set<Contribution<PublisherListener>>> publisherListenerSetProvider;
    /**
     * Full-screen listener set from the executor module. Like the publisher set above it, nothing
     * in this constructor reads it after assignment.
     */
    public ValueProvider<Set<Contribution<FullScreenListener>>> fullScreenListenerSetProvider;

    // Wires every provider of this component in dependency order.
    public AdsComponentImpl(AdsComponent2 component, ExecutorModule executorModule, SessionModule sessionModule, ContextModule contextModule, AppModule appModule, ListenerModule listenerModule, TimerModule timerModule, StorageModule storageModule, RequestModule requestModule, LoaderModule loaderModule) {
        // Each factory receives the current value of the fields passed to it, and a field not yet
        // assigned is still null. Moving a line above one whose field it reads would therefore
        // hand null to that factory. Reads of this.component start on the next line, so a null
        // parent makes the constructor throw NullPointerException there.
        this.component = component;
        this.appNameProvider = new AppNameFactory(appModule);
        // Some providers are stored bare and others through ScopedProvider.wrap. Keep each line's
        // choice when editing: providers built later hold whichever object this field had at that
        // moment, and reassigning the field afterwards would not reach them.
        this.appStateProvider = ScopedProvider.wrap(new ConfigStoreFactory(contextModule, this.component.configSourceProvider, this.appNameProvider));
        this.contextProvider = new ScopedContextFactory(contextModule, this.appStateProvider);
        this.settingsProvider = new ClockFactory(contextModule, this.appStateProvider);
        this.schedulerProvider = ScopedProvider.wrap(new TaskSchedulerFactory(this.contextProvider, this.settingsProvider));
        this.sessionProvider = new SessionContributionFactory(sessionModule, this.schedulerProvider);
        this.tokenProvider = new TokenFactory(this.contextProvider);
        // UserAgentFactory.INSTANCE is a shared singleton. It is wrapped once here and the wrapped
        // field is passed on to both the session tracker and the request-info future.
        this.userAgentProvider = ScopedProvider.wrap(UserAgentFactory.INSTANCE);
        this.signalsProvider = ScopedProvider.wrap(SessionTrackerFactory.create(this.component.contextProvider, this.tokenProvider, this.component.versionInfoProvider, DefaultParamsFactory.INSTANCE, this.userAgentProvider));
        this.jsonProvider = ScopedProvider.wrap(new RequestFactoryFactory(this.signalsProvider));
        // ExecutorProvider.INSTANCE is cast to the raw ValueProvider type so it fits the factory's
        // parameter. The cast is unchecked, so the compiler no longer verifies the element type at
        // this call or the many like it below.
        this.adapterProvider = ScopedProvider.wrap(new AdapterContributionFactory(this.jsonProvider, (ValueProvider) ExecutorProvider.INSTANCE));
        this.applicationContextProvider = ScopedProvider.wrap(new ApplicationContextFactory(appModule, this.contextProvider));
        this.httpProvider = ScopedProvider.wrap(new SettingsStoreFactory(this.applicationContextProvider, this.tokenProvider));
        // Reads the parent's app id provider, so that provider must already exist when this
        // component is constructed.
        this.networkProvider = SingleCheckProvider.wrap(new AppInfoHolderFactory(this.component.appIdProvider));
        this.loaderProvider = ScopedProvider.wrap(new LoaderFactoryFactory(executorModule, this.component.timeSourceProvider));
        this.componentProvider = new SettingsFactory(appModule);
        // Storage, tracker holder and ad unit form a chain. Storage takes the time source, the
        // clock and Settings, the tracker holder takes storage, and the ad unit takes the tracker
        // holder, so these three lines must keep this order.
        this.storageProvider = ScopedProvider.wrap(new StorageFactory(this.component.timeSourceProvider, this.settingsProvider, this.componentProvider));
        this.trackerProvider = ScopedProvider.wrap(new TrackerHolderFactory(this.component.timeSourceProvider, this.storageProvider));
        this.adUnitProvider = new AdUnitFactory(appModule, this.trackerProvider);
        // The request processor takes eight providers. Among them are the app info holder, the
        // loader factory, the ad unit and the application context, which all must be assigned
        // above this line.
        this.requestProvider = ScopedProvider.wrap(RequestProcessorFactory.create((ValueProvider) ExecutorProvider.INSTANCE, this.networkProvider, this.loaderProvider, this.component.versionInfoProvider, this.adUnitProvider, this.component.requestConfigProvider, this.applicationContextProvider, this.component.timeSourceProvider));
        this.viewProvider = ScopedProvider.wrap(new RenderingBridgeFactory(this.httpProvider, this.requestProvider));
        this.adRequestProvider = ScopedProvider.wrap(new AdRequestContributionFactory(this.viewProvider, (ValueProvider) ExecutorProvider.INSTANCE));
        this.listenerProvider = ScopedProvider.wrap(new ListenerFactoryFactory(this.component.listenerRegistryProvider, this.component.eventLoggerProvider));
        // Listener-module sets follow one pattern: module, ListenerFactory and executor. The extra
        // sets from the executor module take only that module.
        this.listenerSet = new ListenerSetFactory(listenerModule, this.listenerProvider, (ValueProvider) ExecutorProvider.INSTANCE);
        this.extraListenerSet = new ExtraListenerSetFactory(executorModule);
        this.signalProvider = ScopedProvider.wrap(SignalSourceFactory.INSTANCE);
        this.renderProvider = ScopedProvider.wrap(RenderSourceFactory.INSTANCE);
        // Sized for two entries, matching the two put calls that follow.
        ProviderMapFactoryBuilder signalMapBuilder = ProviderMapFactory.builder(2);
        signalMapBuilder.put(SignalType.SIGNALS, this.signalProvider);
        signalMapBuilder.put(SignalType.RENDERER, this.renderProvider);
        this.signalMap = signalMapBuilder.build();
        this.signalHandlerProvider = new SignalHandlerFactory(this.signalsProvider, this.signalMap);
        this.signalSetProvider = ScopedProvider.wrap(new SignalEventSetFactory((ValueProvider) ExecutorProvider.INSTANCE, this.signalHandlerProvider));
        // The builder arguments are the counts of individual and collection providers added
        // afterwards. Here that is one individual and no collections, and every set builder below
        // keeps the same pattern.
        ProviderSetFactoryBuilder signalEventSetBuilder = ProviderSetFactory.builder(1, 0);
        signalEventSetBuilder.individualProviders.add(SignalEventSourceFactory.INSTANCE);
        this.signalEventSet = signalEventSetBuilder.build();
        // The consent holder reads the settings store, the one-element signal event set just built
        // and the parent's time source.
        this.consentProvider = ScopedProvider.wrap(new ConsentHolderFactory(this.httpProvider, this.signalEventSet, this.component.timeSourceProvider));
        this.consentEventProvider = ScopedProvider.wrap(new ConsentEventContributionFactory(this.consentProvider, (ValueProvider) ExecutorProvider.INSTANCE));
        this.consentSetProvider = new ConsentEventSetFactory(listenerModule, this.listenerProvider, (ValueProvider) ExecutorProvider.INSTANCE);
        this.muteProvider = ScopedProvider.wrap(MuteHolderFactory.INSTANCE);
        this.muteHandlerProvider = new MuteHandlerFactory(this.muteProvider);
        this.muteEventProvider = ScopedProvider.wrap(new MuteEventContributionFactory(this.muteHandlerProvider, (ValueProvider) ExecutorProvider.INSTANCE));
        // builder(2, 2): the signal and consent sets go in as collections, and the consent and
        // mute events go in as single contributions. Changing what is added means updating both
        // counts.
        ProviderSetFactoryBuilder signalEventsBuilder = ProviderSetFactory.builder(2, 2);
        signalEventsBuilder.collectionProviders.add(this.signalSetProvider);
        signalEventsBuilder.individualProviders.add(this.consentEventProvider);
        signalEventsBuilder.collectionProviders.add(this.consentSetProvider);
        signalEventsBuilder.individualProviders.add(this.muteEventProvider);
        this.muteEventSetProvider = signalEventsBuilder.build();
        // The dispatcher wraps the combined set. The timer on the next line depends on it, which
        // is why the timer comes this late.
        this.muteEventSet = new SignalEventDispatcherFactory(this.muteEventSetProvider);
        // ExecutorProvider.INSTANCE is passed here without the raw cast that the surrounding lines
        // use.
        this.timerProvider = ScopedProvider.wrap(new TimerFactory(ExecutorProvider.INSTANCE, this.component.scheduledExecutorProvider, this.muteEventSet));
        // Start of the signal collectors. All twenty-one collectors created from here to the ad id
        // collector take only providers assigned earlier.
        this.adUnitCollectorProvider = AdUnitSignalCollectorFactory.create(this.adUnitProvider, this.component.requestConfigProvider, this.trackerProvider, this.schedulerProvider, this.componentProvider);
        // The parent's cached signals provider is used twice: as an input here, and again directly
        // as a collector in the set below.
        this.cachedDeviceCollectorProvider = new CachedDeviceSignalCollectorFactory(this.component.cachedSignalsProvider, this.componentProvider, this.contextProvider, this.component.deviceInfoProvider);
        this.settingsCollectorProvider = new SettingsSignalCollectorFactory(this.componentProvider);
        this.executorSettingsCollectorProvider = new ExecutorSettingsSignalCollectorFactory(ExecutorProvider.INSTANCE, this.componentProvider);
        // One-element set of signal keys. It is shared by the context-set collector and the
        // key-set collector, and SignalKeyFactory.INSTANCE is also passed on its own to the ad id
        // collector.
        ProviderSetFactoryBuilder signalKeysBuilder = ProviderSetFactory.builder(1, 0);
        signalKeysBuilder.individualProviders.add(SignalKeyFactory.INSTANCE);
        this.signalKeysProvider = signalKeysBuilder.build();
        this.contextSetCollectorProvider = new ContextSetSignalCollectorFactory(ExecutorProvider.INSTANCE, this.contextProvider, this.signalKeysProvider);
        this.appContextCollectorProvider = new AppContextSignalCollectorFactory(this.applicationContextProvider, ExecutorProvider.INSTANCE);
        this.keySetCollectorProvider = new KeySetSignalCollectorFactory(this.signalKeysProvider);
        this.extrasBundleProvider = new ExtrasBundleFactory(appModule);
        this.bundleCollectorProvider = new BundleSignalCollectorFactory(ExecutorProvider.INSTANCE, this.extrasBundleProvider);
        this.contextCollectorProvider = new ContextSignalCollectorFactory(this.contextProvider, ExecutorProvider.INSTANCE);
        // The application info is stored bare. The package info on the next line is scoped and
        // built from it, and both also feed the package collector and the request-info future.
        this.applicationInfoProvider = new ApplicationInfoFactory(this.applicationContextProvider);
        this.packageInfoProvider = ScopedProvider.wrap(new PackageInfoFactory(this.applicationContextProvider, this.applicationInfoProvider));
        this.packageCollectorProvider = new PackageSignalCollectorFactory(this.applicationInfoProvider, this.packageInfoProvider);
        this.appIdCollectorProvider = new AppIdSignalCollectorFactory(this.component.contextProvider, this.appNameProvider);
        this.executorContextCollectorProvider = new ExecutorContextSignalCollectorFactory(ExecutorProvider.INSTANCE, this.contextProvider);
        // The config snapshot feeds the string future, which feeds the string future collector.
        // The snapshot is also reused by the ad view builder.
        this.configSnapshotProvider = new ConfigSnapshotFactory(contextModule, this.appStateProvider);
        this.stringFutureProvider = ScopedProvider.wrap(new StringFutureFactory(this.configSnapshotProvider, this.contextProvider, ExecutorProvider.INSTANCE));
        this.stringFutureCollectorProvider = new StringFutureSignalCollectorFactory(this.stringFutureProvider, (ValueProvider) ExecutorProvider.INSTANCE);
        this.versionCollectorProvider = new VersionSignalCollectorFactory(ExecutorProvider.INSTANCE, this.contextProvider, this.component.versionInfoProvider);
        this.deviceContextCollectorProvider = new DeviceContextSignalCollectorFactory(ExecutorProvider.INSTANCE, this.contextProvider);
        this.executorCollectorProvider = new ExecutorSignalCollectorFactory(ExecutorProvider.INSTANCE);
        this.preferencesCollectorProvider = new PreferencesSignalCollectorFactory(this.component.preferencesProvider, ExecutorProvider.INSTANCE, this.contextProvider);
        this.basicCollectorProvider = new BasicSignalCollectorFactory(ExecutorProvider.INSTANCE);
        this.requestSettingsCollectorProvider = new RequestSettingsSignalCollectorFactory(ExecutorProvider.INSTANCE, this.component.requestSettingsProvider);
        this.deviceInfoCollectorProvider = new DeviceInfoSignalCollectorFactory((ValueProvider) ExecutorProvider.INSTANCE, this.component.deviceInfoProvider);
        this.adIdCollectorProvider = AdIdSignalCollectorFactory.create(ExecutorProvider.INSTANCE, this.component.scheduledExecutorProvider, SignalKeyFactory.INSTANCE, this.component.idInfoProvider, this.applicationContextProvider, this.componentProvider);
        // 23 individual and 0 collection providers: the 21 collectors created above plus the
        // parent's cached signals and location signals providers. Count the add calls below when
        // changing the set.
        ProviderSetFactoryBuilder signalCollectorsBuilder = ProviderSetFactory.builder(23, 0);
        signalCollectorsBuilder.individualProviders.add(this.adUnitCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.cachedDeviceCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.settingsCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.executorSettingsCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.contextSetCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.appContextCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.keySetCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.bundleCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.contextCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.packageCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.appIdCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.executorContextCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.stringFutureCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.versionCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.component.cachedSignalsProvider);
        signalCollectorsBuilder.individualProviders.add(this.deviceContextCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.component.locationSignalsProvider);
        signalCollectorsBuilder.individualProviders.add(this.executorCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.preferencesCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.basicCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.requestSettingsCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.deviceInfoCollectorProvider);
        signalCollectorsBuilder.individualProviders.add(this.adIdCollectorProvider);
        this.signalCollectorSetProvider = signalCollectorsBuilder.build();
        // The aggregator runs over the whole collector set with the executor. Its output becomes
        // the bundle future on the next line.
        this.signalAggregatorProvider = new SignalAggregatorFactory<>((ValueProvider) ExecutorProvider.INSTANCE, this.signalCollectorSetProvider);
        this.bundleFutureProvider = ScopedProvider.wrap(new BundleFutureFactory(this.timerProvider, this.signalAggregatorProvider));
        // The mute chain runs context, then task, then processor, then listener, then
        // contribution. The task also needs the parent's background future executor.
        this.muteContextProvider = new MuteContextFactory(this.contextProvider);
        this.muteTaskProvider = new MuteTaskFactory(this.muteContextProvider, this.component.backgroundFutureExecutorProvider);
        // The processor reads the bundle future and the mute holder, so it must come after both.
        this.muteProcessorProvider = new MuteProcessorFactory(this.contextProvider, this.bundleFutureProvider, this.muteProvider, this.muteTaskProvider);
        // The same muteListenerProvider object is handed to the adapter contribution below and to
        // the close contribution later, so both draw from one provider.
        this.muteListenerProvider = ScopedProvider.wrap(new MuteListenerFactory(this.muteProcessorProvider));
        this.muteContributionProvider = ScopedProvider.wrap(new MuteListenerContributionFactory(this.muteListenerProvider, (ValueProvider) ExecutorProvider.INSTANCE));
        // builder(4, 2): session, adapter, ad request and mute go in as individuals, and the two
        // listener sets as collections.
        ProviderSetFactoryBuilder adapterContributionsBuilder = ProviderSetFactory.builder(4, 2);
        adapterContributionsBuilder.individualProviders.add(this.sessionProvider);
        adapterContributionsBuilder.individualProviders.add(this.adapterProvider);
        adapterContributionsBuilder.individualProviders.add(this.adRequestProvider);
        adapterContributionsBuilder.collectionProviders.add(this.listenerSet);
        adapterContributionsBuilder.collectionProviders.add(this.extraListenerSet);
        adapterContributionsBuilder.individualProviders.add(this.muteContributionProvider);
        this.adapterContributionSetProvider = adapterContributionsBuilder.build();
        // The dispatcher takes the executor module along with the adapter set. The ad load task
        // later reads this dispatcher.
        this.adapterDispatcherProvider = ScopedProvider.wrap(new AdapterDispatcherFactory(executorModule, this.adapterContributionSetProvider));
        // Load contributions come from four sources: the tracker holder via the timer module, the
        // request factory, the storage tracker via the storage module, and the rendering bridge.
        this.trackerLoadProvider = new TrackerLoadContributionFactory(timerModule, this.trackerProvider);
        this.requestLoadProvider = ScopedProvider.wrap(new RequestLoadContributionFactory(this.jsonProvider, (ValueProvider) ExecutorProvider.INSTANCE));
        this.configPrefsProvider = new ConfigPrefsFactory(contextModule, this.appStateProvider);
        // The storage tracker reads context, Settings, version info, config prefs and the parent's
        // environment provider.
        this.storageTrackerProvider = ScopedProvider.wrap(StorageTrackerFactory.create(this.contextProvider, this.componentProvider, this.component.versionInfoProvider, this.configPrefsProvider, this.component.environmentProvider));
        this.storageLoadProvider = ScopedProvider.wrap(new StorageLoadContributionFactory(storageModule, this.storageTrackerProvider));
        this.renderingLoadProvider = ScopedProvider.wrap(new RenderingLoadContributionFactory(this.viewProvider, (ValueProvider) ExecutorProvider.INSTANCE));
        this.loadListenerSetProvider = new LoadListenerSetFactory(listenerModule, this.listenerProvider, (ValueProvider) ExecutorProvider.INSTANCE);
        this.preferencesLoadReporterProvider = new PreferencesLoadReporterFactory(this.contextProvider, this.component.preferencesProvider);
        this.preferencesLoadProvider = ScopedProvider.wrap(new PreferencesLoadContributionFactory(this.preferencesLoadReporterProvider, (ValueProvider) ExecutorProvider.INSTANCE));
        // builder(5, 1): tracker, request, storage, rendering and preferences load contributions
        // are individuals, and the listener-module load set is the one collection.
        ProviderSetFactoryBuilder loadListenersBuilder = ProviderSetFactory.builder(5, 1);
        loadListenersBuilder.individualProviders.add(this.trackerLoadProvider);
        loadListenersBuilder.individualProviders.add(this.requestLoadProvider);
        loadListenersBuilder.individualProviders.add(this.storageLoadProvider);
        loadListenersBuilder.individualProviders.add(this.renderingLoadProvider);
        loadListenersBuilder.collectionProviders.add(this.loadListenerSetProvider);
        loadListenersBuilder.individualProviders.add(this.preferencesLoadProvider);
        this.loadListenerContributionSetProvider = loadListenersBuilder.build();
        // The load-listener dispatcher is stored bare. Its only consumer in this constructor is
        // the ad request loader.
        this.loadListenerDispatcherProvider = new LoadListenerDispatcherFactory(this.loadListenerContributionSetProvider);
        this.appContextHolderProvider = new AppContextHolderFactory(this.applicationContextProvider);
        // The renderer loader is built entirely from the parent's providers plus
        // RendererOptionsFactory.INSTANCE.
        this.rendererLoaderProvider = RendererLoaderFactory.create(this.component.contextProvider, this.component.executorProvider, RendererOptionsFactory.INSTANCE, this.component.rendererConfigProvider, this.component.rendererStateProvider);
        // This is the one place where both BackgroundExecutorProvider.INSTANCE and
        // ExecutorProvider.INSTANCE are passed together.
        this.rendererRequestProvider = new RendererRequestFactory(BackgroundExecutorProvider.INSTANCE, ExecutorProvider.INSTANCE, this.appContextHolderProvider, this.rendererLoaderProvider);
        // The ad request loader joins the load dispatcher, Settings, the renderer request, two
        // executors and the mute holder.
        this.adRequestLoaderProvider = AdRequestLoaderFactory.create(this.loadListenerDispatcherProvider, this.componentProvider, this.rendererRequestProvider, ExecutorProvider.INSTANCE, this.component.scheduledExecutorProvider, this.muteProvider);
        this.adRequestParamsProvider = new AdRequestParamsFactory(this.contextProvider, this.component.versionInfoProvider, this.componentProvider, (ValueProvider) ExecutorProvider.INSTANCE);
        this.timerStringFutureProvider = ScopedProvider.wrap(new TimerStringFutureFactory(this.timerProvider, this.applicationContextProvider));
        // The request-info future must follow the bundle, timer string, package info and config
        // prefs providers, since it reads each of them.
        this.adRequestInfoFutureProvider = ScopedProvider.wrap(AdRequestInfoFutureFactory.create(this.timerProvider, this.bundleFutureProvider, this.component.versionInfoProvider, this.applicationInfoProvider, this.tokenProvider, AdRequestExtrasFactory.INSTANCE, this.packageInfoProvider, this.timerStringFutureProvider, this.configPrefsProvider, this.userAgentProvider));
        // The ad response future reads the loader, the request params and the request-info future.
        // It is therefore built only after all three exist.
        this.adResponseFutureProvider = ScopedProvider.wrap(AdResponseFutureFactory.create(this.timerProvider, this.adRequestLoaderProvider, this.adRequestParamsProvider, this.adRequestInfoFutureProvider, this.componentProvider));
        this.setCookieHandlerProvider = new SetCookieHandlerFactory(this.applicationContextProvider);
        this.renderInBrowserHandlerProvider = new RenderInBrowserHandlerFactory(this.component.requestSettingsProvider);
        this.storeSettingHandlerProvider = new StoreSettingHandlerFactory(this.configPrefsProvider);
        this.contentUrlOptOutHandlerProvider = ScopedProvider.wrap(new ContentUrlOptOutHandlerFactory(this.configPrefsProvider));
        this.contentVerticalOptOutHandlerProvider = new ContentVerticalOptOutHandlerFactory(this.configPrefsProvider);
        // Sized 5 for the five handlers. Only the content URL opt-out handler is wrapped with
        // ScopedProvider, and three of the five read config prefs.
        ProviderMapFactoryBuilder settingHandlersBuilder = ProviderMapFactory.builder(5);
        settingHandlersBuilder.put("setCookie", this.setCookieHandlerProvider);
        settingHandlersBuilder.put("setRenderInBrowser", this.renderInBrowserHandlerProvider);
        settingHandlersBuilder.put("storeSetting", this.storeSettingHandlerProvider);
        settingHandlersBuilder.put("contentUrlOptedOutSetting", this.contentUrlOptOutHandlerProvider);
        settingHandlersBuilder.put("contentVerticalOptedOutSetting", this.contentVerticalOptOutHandlerProvider);
        this.settingHandlerMapProvider = settingHandlersBuilder.build();
        // The registry is the only consumer of the handler map. It is passed on to the
        // interstitial ad future.
        this.settingHandlerRegistryProvider = new SettingHandlerRegistryFactory(this.settingHandlerMapProvider);
        // This runs inside the constructor, so the providers that take selfProvider receive this
        // component while the fields from here to the end are still unassigned. Those are the RTB
        // loader, third-party loader, first-party renderer, custom render context and custom tabs
        // renderer.
        this.selfProvider = InstanceFactory.create(this);
        this.rtbInterstitialLoaderProvider = new RtbInterstitialLoaderFactory(this.applicationContextProvider, this.selfProvider);
        this.adapterLookupProvider = new AdapterLookupFactory(this.component.adapterRegistryProvider);
        // The RTB renderer combines the timer, the parent's future executor, the RTB loader and
        // the adapter lookup built from the parent's adapter registry.
        this.rtbInterstitialRendererProvider = new RtbInterstitialRendererFactory(this.timerProvider, this.component.futureExecutorProvider, this.rtbInterstitialLoaderProvider, this.adapterLookupProvider);
        this.thirdPartyAdapterLoaderProvider = new ThirdPartyAdapterLoaderFactory(this.applicationContextProvider, this.component.versionInfoProvider, this.selfProvider);
        this.thirdPartyRendererProvider = new ThirdPartyRendererFactory<>(this.timerProvider, this.component.futureExecutorProvider, this.component.thirdPartyConfigProvider, this.thirdPartyAdapterLoaderProvider);
        this.mediationConfigProvider = new MediationConfigFactory(this.component.baseMediationConfigProvider);
        // The ad view builder wraps eight inputs, including the session tracker and the mediation
        // config built just above. It is scoped, and only the first-party renderer reads it.
        this.adViewBuilderProvider = ScopedProvider.wrap(AdViewBuilderFactory.create(WebViewOptionsFactory.INSTANCE, this.applicationContextProvider, this.componentProvider, this.configSnapshotProvider, this.component.versionInfoProvider, this.component.webViewCacheProvider, this.signalsProvider, this.mediationConfigProvider));
        this.firstPartyRendererProvider = new FirstPartyAdRendererFactory(this.applicationContextProvider, this.component.versionInfoProvider, this.componentProvider, this.component.executorProvider, this.selfProvider, this.adViewBuilderProvider);
        // Both the custom renderer delegate and the request module provider below are built
        // straight from the request module.
        this.customRendererDelegateProvider = new CustomRendererDelegateFactory(requestModule);
        this.customRenderContextProvider = new CustomRenderContextFactory(this.applicationContextProvider, this.selfProvider);
        this.customRendererProvider = new CustomAdRendererFactory<>(this.timerProvider, this.component.futureExecutorProvider, this.customRendererDelegateProvider, this.customRenderContextProvider);
        this.customTabsRendererProvider = new CustomTabsAdRendererFactory(this.applicationContextProvider, this.component.executorProvider, this.selfProvider, this.component.requestSettingsProvider);
        // These three providers wrap the module objects themselves. They exist so the recursive
        // renderer can receive the modules as providers.
        this.appModuleOptionsProvider = new AppModuleOptionsFactory(appModule);
        this.requestModuleProvider = new RequestModuleFactory(requestModule);
        this.executorModuleProvider = new ExecutorModuleFactory(executorModule);
        this.recursiveRendererProvider = new RecursiveAdRendererFactory(this.component.eventLoggerProvider, this.appModuleOptionsProvider, this.requestModuleProvider, this.executorModuleProvider);
        // Sized 6 for the six renderer entries. Each key maps to one provider built in the lines
        // above, and the selector on the following line receives the whole map.
        ProviderMapFactoryBuilder renderersBuilder = ProviderMapFactory.builder(6);
        renderersBuilder.put("RtbRendererInterstitial", this.rtbInterstitialRendererProvider);
        renderersBuilder.put("ThirdPartyRenderer", this.thirdPartyRendererProvider);
        renderersBuilder.put("FirstPartyRenderer", this.firstPartyRendererProvider);
        renderersBuilder.put("CustomRenderer", this.customRendererProvider);
        renderersBuilder.put("CustomTabsRenderer", this.customTabsRendererProvider);
        renderersBuilder.put("RecursiveRenderer", this.recursiveRendererProvider);
        this.rendererMapProvider = renderersBuilder.build();
        this.rendererSelectorProvider = ScopedProvider.wrap(new RendererSelectorFactory<>(this.rendererMapProvider));
        // The double cast first drops to the raw type and then to ValueProvider<Executor>. Going
        // through the raw type makes the compiler accept the conversion as an unchecked cast.
        this.adLoadTaskProvider = AdLoadTaskFactory.create(this.timerProvider, this.loaderProvider, this.adapterDispatcherProvider, this.requestProvider, this.rendererSelectorProvider, (ValueProvider<Executor>) (ValueProvider) ExecutorProvider.INSTANCE, this.component.scheduledExecutorProvider);
        // Joins the three branches: the ad response future, the setting handler registry and the
        // ad load task, all timed by the shared timer.
        this.interstitialAdFutureProvider = ScopedProvider.wrap(new InterstitialAdFutureFactory(this.timerProvider, this.adResponseFutureProvider, this.settingHandlerRegistryProvider, this.adLoadTaskProvider));
        // The listener sets from here down follow two shapes. Listener-module sets take the
        // ListenerFactory and executor, while extra sets take only the executor module.
        this.clickListenerSetProvider = new ClickListenerSetFactory(listenerModule, this.listenerProvider, (ValueProvider) ExecutorProvider.INSTANCE);
        this.extraClickListenerSetProvider = new ExtraClickListenerSetFactory(executorModule);
        this.trackerImpressionProvider = new TrackerImpressionContributionFactory(timerModule, this.trackerProvider);
        this.impressionListenerSetProvider = new ImpressionListenerSetFactory(listenerModule, this.listenerProvider, (ValueProvider) ExecutorProvider.INSTANCE);
        this.extraImpressionListenerSetProvider = new ExtraImpressionListenerSetFactory(executorModule);
        this.impressionTrackerProvider = ScopedProvider.wrap(ImpressionTrackerFactory.INSTANCE);
        this.impressionTrackerContributionProvider = new ImpressionTrackerContributionFactory(this.impressionTrackerProvider);
        this.trackerOpenProvider = new TrackerOpenContributionFactory(timerModule, this.trackerProvider);
        this.requestOpenProvider = ScopedProvider.wrap(new RequestOpenContributionFactory(this.jsonProvider, (ValueProvider) ExecutorProvider.INSTANCE));
        this.openListenerSetProvider = new OpenListenerSetFactory(listenerModule, this.listenerProvider, (ValueProvider) ExecutorProvider.INSTANCE);
        this.extraOpenListenerSetProvider = new ExtraOpenListenerSetFactory(executorModule);
        this.trackerAdEventProvider = new TrackerAdEventContributionFactory(timerModule, this.trackerProvider);
        this.requestAdEventProvider = ScopedProvider.wrap(new RequestAdEventContributionFactory(this.jsonProvider, (ValueProvider) ExecutorProvider.INSTANCE));
        this.adEventListenerSetProvider = new AdEventListenerSetFactory(listenerModule, this.listenerProvider, (ValueProvider) ExecutorProvider.INSTANCE);
        this.extraAdEventListenerSetProvider = new ExtraAdEventListenerSetFactory(executorModule);
        this.revenueListenerSetProvider = new RevenueListenerSetFactory(executorModule);
        // Close has four single contributions (tracker, request, rendering, mute) and three sets.
        // The constructor stores each one separately and does not merge them.
        this.trackerCloseProvider = ScopedProvider.wrap(new TrackerCloseContributionFactory(timerModule, this.trackerProvider));
        this.requestCloseProvider = ScopedProvider.wrap(new RequestCloseContributionFactory(this.jsonProvider, (ValueProvider) ExecutorProvider.INSTANCE));
        this.renderingCloseProvider = ScopedProvider.wrap(new RenderingCloseContributionFactory(this.viewProvider, (ValueProvider) ExecutorProvider.INSTANCE));
        this.closeListenerSetProvider = new CloseListenerSetFactory(listenerModule, this.listenerProvider, (ValueProvider) ExecutorProvider.INSTANCE);
        this.extraCloseListenerSetProvider = new ExtraCloseListenerSetFactory(executorModule);
        this.additionalCloseListenerSetProvider = new AdditionalCloseListenerSetFactory(executorModule);
        this.muteCloseProvider = ScopedProvider.wrap(new MuteCloseContributionFactory(this.muteListenerProvider, (ValueProvider) ExecutorProvider.INSTANCE));
        this.appEventListenerSetProvider = new AppEventListenerSetFactory(listenerModule, this.listenerProvider, (ValueProvider) ExecutorProvider.INSTANCE);
        this.extraAppEventListenerSetProvider = new ExtraAppEventListenerSetFactory(executorModule);
        // builder(0, 2): only the two app event sets go in, both as collections.
        ProviderSetFactoryBuilder appEventsBuilder = ProviderSetFactory.builder(0, 2);
        appEventsBuilder.collectionProviders.add(this.appEventListenerSetProvider);
        appEventsBuilder.collectionProviders.add(this.extraAppEventListenerSetProvider);
        this.appEventContributionSetProvider = appEventsBuilder.build();
        // App events and ad metadata are the only listener kinds that get a dispatcher in this
        // constructor.
        this.appEventDispatcherProvider = ScopedProvider.wrap(new AppEventDispatcherFactory(this.appEventContributionSetProvider));
        this.overlayListenerSetProvider = new OverlayListenerSetFactory(executorModule);
        this.videoLifecycleCallbacksSetProvider = new VideoLifecycleCallbacksSetFactory(executorModule);
        this.adMetadataListenerSetProvider = new AdMetadataListenerSetFactory(executorModule);
        // builder(0, 1): the single metadata set goes in as a collection.
        ProviderSetFactoryBuilder adMetadataBuilder = ProviderSetFactory.builder(0, 1);
        adMetadataBuilder.collectionProviders.add(this.adMetadataListenerSetProvider);
        this.adMetadataContributionSetProvider = adMetadataBuilder.build();
        this.adMetadataDispatcherProvider = ScopedProvider.wrap(new AdMetadataDispatcherFactory(this.adMetadataContributionSetProvider));
        // Publisher and full-screen sets come last because no other provider in this constructor
        // reads them.
        this.publisherListenerSetProvider = new PublisherListenerSetFactory(executorModule);
        this.fullScreenListenerSetProvider = new FullScreenListenerSetFactory(executorModule);
    }

    /**
     * Checks both modules and then builds a new subcomponent on every call. The subcomponent is
     * given this component as its parent, together with the two modules and a null fourth
     * argument.
     */
    @Override
    public final AdsComponent createAdsComponent(AdRequestModule adRequestModule, AdLoaderModule adLoaderModule) {
        if (adRequestModule == null) {
            // Throwing a null reference makes Java raise NullPointerException. A missing request
            // module is reported before the loader module is checked.
            throw null;
        }
        if (adLoaderModule == null) {
            throw null;
        }
        // No subcomponent exists until both checks pass. The subcomponent receives this instance,
        // whose provider fields are all public.
        return new AdsSubcomponentImpl(this, adRequestModule, adLoaderModule, null);
    }
}
