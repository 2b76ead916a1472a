/*
 * Wires the object graph for one native ad. The constructor builds every provider from the parent
 * component, its core and the three modules, and each provider takes providers built above it as
 * input, so the statement order is a dependency order. Listener sets for loads, impressions, ad
 * events, clicks, app events, shows, overlays, video lifecycle, video events, responses and
 * reporting are merged from parent-level and local providers and fed into matching emitters. The
 * accessors then pull finished objects from these providers, and getAdPresenter also assembles a
 * presenter by hand and fills its fields.
 */
package app.ads.internal;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.internal.overlay.zzo;
import com.google.android.gms.ads.internal.zzb;

import compat.base.helpers.util.Utils;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public final class NativeAdSubcomponentImpl extends NativeAdSubcomponent {
    /**
     * The parent component and its core field are the source of every shared, parent-level
     * provider and listener set used below.
     */
    public final ParentAdComponent parent;
    public Provider<AdSignals> contextProvider;
    public Provider<JSONObject> jsonProvider;
    public Provider<NativeLoader> networkProvider;
    public Provider<NativeRequestInfo> requestProvider;
    public Provider<AdContext> adRequestProvider;
    public Provider<SignalRequest> loaderProvider;
    /**
     * This module is passed only to ClickDelegateFactory.
     */
    public ClickDelegateModule timer;
    public Provider<zzb> clickDelegateProvider;
    public Provider<AdSettings> settingsProvider;
    public Provider<ListenerWithExecutor<zzo>> overlayListenerProvider;
    public Provider<ListenerWithExecutor<zzo>> videoOverlayListenerProvider;
    public Provider<Set<ListenerWithExecutor<zzo>>> overlayListenersProvider;
    public Provider<VideoLoadRelay> videoLoadRelayProvider;
    /**
     * This module is passed only to ClickHandlerFactory.create.
     */
    public ClickHandlerModule scheduler;
    public Provider<AdEventEmitter> adEventEmitterProvider;
    public Provider<Set<ListenerWithExecutor<ResponseListener>>> responseListenersProvider;
    public Provider<Set<ListenerWithExecutor<ResponseListener>>> allResponseListeners;
    public Provider<Set<ListenerWithExecutor<LoadListener>>> loadListeners;
    public Provider<Set<ListenerWithExecutor<LoadListener>>> allLoadListeners;
    public Provider<LoadEmitter> loadEmitterProvider;
    public Provider<Set<ListenerWithExecutor<ImpressionListener>>> impressionListenersProvider;
    public Provider<ListenerWithExecutor<ImpressionListener>> impressionListenerProvider;
    public Provider<Set<ListenerWithExecutor<ImpressionListener>>> allImpressionListeners;
    public Provider<Set<ListenerWithExecutor<VideoEventListener>>> videoEventListenersProvider;
    public Provider<Set<ListenerWithExecutor<VideoEventListener>>> allVideoEventListeners;
    public Provider<Set<ListenerWithExecutor<zzo>>> allOverlayListeners;
    public Provider<EventRecorder> eventRecorderProvider;
    public Provider<WebViewHost> webViewHostProvider;
    public Provider<AdEventRelay> adEventRelayProvider;
    public Provider<VideoHandler> videoHandlerProvider;
    public Provider<ImpressionEmitter> impressionEmitterProvider;
    public Provider<Set<ListenerWithExecutor<AdEventListener>>> videoAdEventListeners;
    public Provider<ListenerWithExecutor<AdEventListener>> adEventListenerProvider;
    public Provider<ServerConfig> serverConfigProvider;
    public Provider<View> viewProvider;
    public Provider<ViewBinder> viewBinderProvider;
    public Provider<ListenerWithExecutor<AdEventListener>> viewAdEventListenerProvider;
    public Provider<Set<ListenerWithExecutor<AdEventListener>>> allAdEventListeners;
    public Provider<ClickEmitter> clickEmitterProvider;
    public Provider<Set<ListenerWithExecutor<ClickListener>>> allClickListeners;
    public Provider<ListenerWithExecutor<ClickListener>> clickListenerProvider;
    public Provider<Set<ListenerWithExecutor<AppEventListener>>> allAppEventListeners;
    public Provider<ListenerWithExecutor<AppEventListener>> appEventListenerProvider;
    public Provider<AppEventHandler> appEventHandlerProvider;
    public Provider<AppEventEmitter> appEventEmitterProvider;
    public Provider<ListenerWithExecutor<ShowListener>> showListenerProvider;
    public Provider<VideoPlayer> videoPlayerProvider;
    public Provider<VideoTracker> videoTrackerProvider;
    public Provider<ListenerWithExecutor<ShowListener>> videoShowListenerProvider;
    public Provider<ListenerWithExecutor<ShowListener>> trackerShowListenerProvider;
    public Provider<Set<ListenerWithExecutor<ShowListener>>> allShowListeners;
    public Provider<ShowEmitter> showEmitterProvider;
    public Provider<VideoLifecycleEmitter> videoLifecycleEmitterProvider;
    public Provider<Set<ListenerWithExecutor<VideoController.VideoLifecycleCallbacks>>> videoLifecycleListeners;
    public Provider<OverlayEmitter> overlayEmitterProvider;
    public Provider<VideoEventEmitter> videoEventEmitterProvider;
    public Provider<VideoOverlayBridge> videoOverlayBridgeProvider;
    public Provider<ResponseEmitter> responseEmitterProvider;
    public Provider<ClickHandler> clickHandlerProvider;
    /**
     * This module feeds the settings, server config and response JSON providers, and the static
     * provide methods in getAdPresenter.
     */
    public NativeAdModule appContext;
    public Provider<ListenerWithExecutor<ReportingListener>> reportingListenerProvider;
    public Provider<Set<ListenerWithExecutor<ReportingListener>>> allReportingListeners;
    public Provider<ReportingEmitter> reportingEmitterProvider;
    public Provider<NativeAdCore> nativeAdCoreProvider;
    /**
     * This is initialized at its declaration, which runs before the constructor body, so it
     * already exists when the body passes it to OverlayListenerFactory.
     */
    public OverlayModule sessionHolder = new OverlayModule();
    /**
     * This module is passed to every view- and video-related factory, and getAdPresenter reads its
     * viewSource.
     */
    public AdViewModule clock;

    public NativeAdSubcomponentImpl(ParentAdComponent parent, NativeAdModule appContext, AdViewModule clock, BuilderMarker builderMarker) {
        super();
        this.parent = parent;
        this.clock = clock;
        this.appContext = appContext;

        // Every provider field is still null until it is assigned here. Moving a statement above
        // the assignment of a field it reads would pass null into that factory.
        this.timer = new ClickDelegateModule();
        this.scheduler = new ClickHandlerModule();
        this.contextProvider = CachingProvider.of(new AdSignalsFactory(parent.core.signalSourceProvider));

        // The settings provider is the bare factory, not a CachingProvider wrapper, so each get
        // goes straight to AdSettingsFactory. The server config provider below works the same way.
        AdSettingsFactory settingsFactory = new AdSettingsFactory(appContext);
        this.settingsProvider = settingsFactory;
        this.jsonProvider = CachingProvider.of(new ResponseJsonFactory(settingsFactory));
        // AdFormatFactory.INSTANCE supplies the format string that RequestProviderFactory compares
        // with "native" to set the request's native flag.
        this.requestProvider = CachingProvider.of(new RequestProviderFactory(this.settingsProvider,
                parent.core.versionInfoProvider, this.jsonProvider, AdFormatFactory.INSTANCE));
        this.adRequestProvider = CachingProvider.of(new AdContextFactory(parent.contextProvider, this.requestProvider));
        this.loaderProvider = CachingProvider.of(new SignalRequestFactory(this.requestProvider, this.contextProvider));
        CoreComponent core = parent.core;
        // The loader combines the signals, the ad context, the core executor, the signal request
        // and the loader settings. The load, impression, overlay and response listener factories
        // read it together with jsonProvider.
        this.networkProvider = CachingProvider.of(NativeLoaderFactory.create(this.contextProvider, this.adRequestProvider,
                core.executorProvider, this.loaderProvider, core.loaderSettingsProvider));
        this.loadListeners = CachingProvider.of(new LoadListenersFactory(this.networkProvider,
                CallbackExecutorFactory.INSTANCE, this.jsonProvider));

        // builder(individual count, collection count)
        SetFactoryBuilder loadBuilder = SetFactory.builder(0, 3);
        // Two parent sets come first and the loader-derived set last, giving the zero individual
        // and three collection providers declared above.
        loadBuilder.collectionProviders.add(parent.baseLoadListeners);
        loadBuilder.collectionProviders.add(parent.mediationLoadListeners);
        loadBuilder.collectionProviders.add(this.loadListeners);
        this.allLoadListeners = loadBuilder.build();
        this.loadEmitterProvider = CachingProvider.of(new LoadEmitterFactory(this.allLoadListeners));

        ServerConfigFactory serverConfigFactory = new ServerConfigFactory(appContext);
        this.serverConfigProvider = serverConfigFactory;
        // One event recorder backs four local listeners: the ad event, impression, click and show
        // listeners.
        this.eventRecorderProvider = CachingProvider.of(new EventRecorderFactory(serverConfigFactory,
                this.settingsProvider, parent.telemetryProvider));
        this.adEventListenerProvider = new AdEventListenerFactory(this.eventRecorderProvider, CallbackExecutorFactory.INSTANCE);
        this.impressionListenerProvider = new ImpressionListenerFactory(this.eventRecorderProvider, CallbackExecutorFactory.INSTANCE);
        this.impressionListenersProvider = CachingProvider.of(new ImpressionListenersFactory(this.networkProvider,
                CallbackExecutorFactory.INSTANCE, this.jsonProvider));

        // Here there are three individual adds (two from the parent, one local) and three
        // collection adds, matching builder(3, 3). Keep the two counts in step with the adds
        // whenever a provider is added or removed in any builder here.
        SetFactoryBuilder impressionBuilder = SetFactory.builder(3, 3);
        impressionBuilder.individualProviders.add(parent.baseImpressionListener);
        impressionBuilder.individualProviders.add(parent.mediationImpressionListener);
        impressionBuilder.collectionProviders.add(parent.baseImpressionListeners);
        impressionBuilder.collectionProviders.add(parent.mediationImpressionListeners);
        impressionBuilder.individualProviders.add(this.impressionListenerProvider);
        impressionBuilder.collectionProviders.add(this.impressionListenersProvider);
        this.allImpressionListeners = impressionBuilder.build();
        this.impressionEmitterProvider = CachingProvider.of(new ImpressionEmitterFactory(this.allImpressionListeners));

        // The video handler depends on the finished impression emitter, so it must follow that
        // emitter's construction. Its ad event listeners join the ad event set below.
        this.videoHandlerProvider = CachingProvider.of(new VideoHandlerFactory(this.impressionEmitterProvider, this.settingsProvider));
        this.videoAdEventListeners = new VideoAdEventListenersFactory(clock, this.videoHandlerProvider);

        this.webViewHostProvider = new WebViewHostFactory(clock, parent.contextProvider, parent.adUnitInfoProvider);

        this.viewProvider = new AdViewFactory(clock);

        // The view binder takes the web view host, the parent context, the core web view creator
        // and the module's view. The ad event listener built from it below wraps it with the
        // callback executor.
        this.viewBinderProvider = CachingProvider.of(new ViewBinderFactory(this.webViewHostProvider,
                parent.contextProvider,
                parent.core.webViewCreatorProvider,
                this.viewProvider, RenderOptionsFactory.INSTANCE));
        this.viewAdEventListenerProvider = new ViewAdEventListenerFactory(clock, this.viewBinderProvider,
                CallbackExecutorFactory.INSTANCE);

        // Builder(4, 3) counts the individual adds baseAdEventListener, mediationAdEventListener,
        // the recorder listener and the view listener, and the collection adds for the two parent
        // sets and the video set.
        SetFactoryBuilder adEventBuilder = SetFactory.builder(4, 3);
        adEventBuilder.individualProviders.add(parent.baseAdEventListener);
        adEventBuilder.collectionProviders.add(parent.baseAdEventListeners);
        adEventBuilder.collectionProviders.add(parent.mediationAdEventListeners);
        adEventBuilder.individualProviders.add(parent.mediationAdEventListener);
        adEventBuilder.individualProviders.add(this.adEventListenerProvider);
        adEventBuilder.collectionProviders.add(this.videoAdEventListeners);
        adEventBuilder.individualProviders.add(this.viewAdEventListenerProvider);
        this.allAdEventListeners = adEventBuilder.build();

        // The ad event emitter is built only after its full listener set. The ad event relay
        // further down wraps this same emitter.
        this.adEventEmitterProvider = CachingProvider.of(new AdEventEmitterFactory(this.allAdEventListeners));
        this.clickListenerProvider = new ClickListenerFactory(this.eventRecorderProvider, CallbackExecutorFactory.INSTANCE);

        // Builder(3, 2) counts two parent individual listeners plus the local recorder listener,
        // and two parent collections.
        SetFactoryBuilder clickBuilder = SetFactory.builder(3, 2);
        clickBuilder.individualProviders.add(parent.baseClickListener);
        clickBuilder.individualProviders.add(parent.mediationClickListener);
        clickBuilder.collectionProviders.add(parent.baseClickListeners);
        clickBuilder.collectionProviders.add(parent.mediationClickListeners);
        clickBuilder.individualProviders.add(this.clickListenerProvider);
        this.allClickListeners = clickBuilder.build();

        this.clickEmitterProvider = CachingProvider.of(new ClickEmitterFactory(this.allClickListeners));

        // App events go through a local handler built from settings and telemetry. It is wrapped
        // as the one individual listener next to the parent collection.
        this.appEventHandlerProvider = CachingProvider.of(new AppEventHandlerFactory(this.settingsProvider, parent.telemetryProvider));
        this.appEventListenerProvider = new AppEventListenerFactory(this.appEventHandlerProvider, CallbackExecutorFactory.INSTANCE);

        SetFactoryBuilder appEventBuilder = SetFactory.builder(1, 1);
        appEventBuilder.collectionProviders.add(parent.baseAppEventListeners);
        appEventBuilder.individualProviders.add(this.appEventListenerProvider);
        this.allAppEventListeners = appEventBuilder.build();

        this.appEventEmitterProvider = CachingProvider.of(new AppEventEmitterFactory(this.allAppEventListeners));
        this.showListenerProvider = new ShowListenerFactory(this.eventRecorderProvider, CallbackExecutorFactory.INSTANCE);

        // The video tracker is built from the module's video player and then feeds both the video
        // show listener and the video overlay listener further down.
        this.videoPlayerProvider = new VideoPlayerFactory(clock);
        this.videoTrackerProvider = CachingProvider.of(new VideoTrackerFactory(parent.contextProvider, this.videoPlayerProvider,
                this.settingsProvider, parent.core.versionInfoProvider, RenderOptionsFactory.INSTANCE));

        this.videoShowListenerProvider = new VideoShowListenerFactory(clock, this.videoTrackerProvider);
        this.trackerShowListenerProvider = new TrackerShowListenerFactory(clock, parent.appContextProvider,
                parent.core.versionInfoProvider, this.settingsProvider, parent.adUnitInfoProvider);

        // Builder(7, 3) counts the four parent individual listeners (base, mediation, delegate,
        // reporting) plus three local ones, and the three parent collections.
        SetFactoryBuilder showBuilder = SetFactory.builder(7, 3);
        showBuilder.individualProviders.add(parent.baseShowListener);
        showBuilder.individualProviders.add(parent.mediationShowListener);
        showBuilder.individualProviders.add(parent.delegateShowListener);
        showBuilder.collectionProviders.add(parent.baseShowListeners);
        showBuilder.collectionProviders.add(parent.mediationShowListeners);
        showBuilder.collectionProviders.add(parent.delegateShowListeners);
        showBuilder.individualProviders.add(parent.reportingShowListener);
        showBuilder.individualProviders.add(this.showListenerProvider);
        showBuilder.individualProviders.add(this.videoShowListenerProvider);
        showBuilder.individualProviders.add(this.trackerShowListenerProvider);
        this.allShowListeners = showBuilder.build();

        this.showEmitterProvider = CachingProvider.of(new ShowEmitterFactory(this.allShowListeners));
        this.adEventRelayProvider = CachingProvider.of(new AdEventRelayFactory(this.adEventEmitterProvider));
        // The overlay listener combines the session holder with the ad event relay, so overlay
        // callbacks reach the ad event emitter through that relay.
        this.overlayListenerProvider = new OverlayListenerFactory(this.sessionHolder, this.adEventRelayProvider);

        this.overlayListenersProvider = CachingProvider.of(new OverlayListenersFactory(this.networkProvider,
                CallbackExecutorFactory.INSTANCE, this.jsonProvider));

        this.videoOverlayListenerProvider = new VideoOverlayListenerFactory(clock, this.videoTrackerProvider);

        // Builder(2, 2) counts the two individual listeners (the session overlay and the video
        // overlay) and two collections (the parent set and the loader-derived set).
        SetFactoryBuilder overlayBuilder = SetFactory.builder(2, 2);
        overlayBuilder.collectionProviders.add(parent.baseOverlayListeners);
        overlayBuilder.individualProviders.add(this.overlayListenerProvider);
        overlayBuilder.collectionProviders.add(this.overlayListenersProvider);
        overlayBuilder.individualProviders.add(this.videoOverlayListenerProvider);
        this.allOverlayListeners = overlayBuilder.build();

        this.overlayEmitterProvider = CachingProvider.of(new OverlayEmitterFactory(this.allOverlayListeners));

        // Only the parent set feeds video lifecycle callbacks, so builder(0, 1) has no local
        // entries.
        SetFactoryBuilder videoLifecycleBuilder = SetFactory.builder(0, 1);
        videoLifecycleBuilder.collectionProviders.add(parent.baseVideoLifecycleListeners);
        this.videoLifecycleListeners = videoLifecycleBuilder.build();

        this.videoLifecycleEmitterProvider = CachingProvider.of(new VideoLifecycleEmitterFactory(this.videoLifecycleListeners));
        // The video load relay wraps the load emitter, and the video event listener set is derived
        // from that relay.
        this.videoLoadRelayProvider = CachingProvider.of(new VideoLoadRelayFactory(this.loadEmitterProvider));
        this.videoEventListenersProvider = new VideoEventListenersFactory(this.videoLoadRelayProvider);

        SetFactoryBuilder videoEventBuilder = SetFactory.builder(0, 1);
        videoEventBuilder.collectionProviders.add(this.videoEventListenersProvider);
        this.allVideoEventListeners = videoEventBuilder.build();
        this.videoEventEmitterProvider = CachingProvider.of(new VideoEventEmitterFactory(this.allVideoEventListeners));

        // The bridge takes both the overlay emitter and the video event emitter, so it has to come
        // after both.
        this.videoOverlayBridgeProvider = CachingProvider.of(new VideoOverlayBridgeFactory(this.overlayEmitterProvider,
                this.videoEventEmitterProvider));

        this.responseListenersProvider = CachingProvider.of(new ResponseListenersFactory(this.networkProvider,
                CallbackExecutorFactory.INSTANCE, this.jsonProvider));

        SetFactoryBuilder responseBuilder = SetFactory.builder(0, 2);
        responseBuilder.collectionProviders.add(parent.baseResponseListeners);
        responseBuilder.collectionProviders.add(this.responseListenersProvider);
        this.allResponseListeners = responseBuilder.build();

        // The response emitter gets the application context and settings as well as the merged
        // response listeners.
        this.responseEmitterProvider = CachingProvider.of(new ResponseEmitterFactory(parent.appContextProvider,
                this.allResponseListeners, this.settingsProvider));

        // The click handler uses the scheduler module, and the click delegate built next uses the
        // timer module and this click handler.
        this.clickHandlerProvider = CachingProvider.of(ClickHandlerFactory.create(this.scheduler, parent.appContextProvider,
                parent.core.versionInfoProvider, this.settingsProvider, parent.core.clickSettingsProvider));

        this.clickDelegateProvider = CachingProvider.of(new ClickDelegateFactory(this.timer, parent.appContextProvider,
                this.clickHandlerProvider));

        // The reporting listener is built from the module and the core executor, then merged with
        // the parent reporting set.
        this.reportingListenerProvider = new ReportingListenerFactory(clock, parent.core.executorProvider);

        SetFactoryBuilder reportingBuilder = SetFactory.builder(1, 1);
        reportingBuilder.collectionProviders.add(parent.baseReportingListeners);
        reportingBuilder.individualProviders.add(this.reportingListenerProvider);
        this.allReportingListeners = reportingBuilder.build();
        this.reportingEmitterProvider = CachingProvider.of(new ReportingEmitterFactory(this.allReportingListeners));

        // The core object is built last because it takes 13 providers, eleven of them built
        // earlier in this constructor and two supplied by the parent component.
        this.nativeAdCoreProvider = CachingProvider.of(NativeAdCoreFactory.create(this.clickEmitterProvider,
                this.adEventEmitterProvider, parent.nativeCookies, this.overlayEmitterProvider,
                parent.metadataEmitterProvider, parent.core.executorProvider, this.responseEmitterProvider,
                this.networkProvider, this.clickDelegateProvider, this.loadEmitterProvider, this.clickHandlerProvider,
                parent.eventTrackerProvider, this.reportingEmitterProvider));
    }

    @Override
    public final ImpressionEmitter getImpressionEmitter() {
        // This comes from the same provider that feeds the impression set's consumers and the
        // video handler.
        return this.impressionEmitterProvider.get();
    }

    @Override
    public final AdListenerBundle getListenerBundle() {
        // The bundle gathers seven emitters, six built here and the metadata emitter from the
        // parent.
        return new AdListenerBundle(this.clickEmitterProvider.get(), this.impressionEmitterProvider.get(), this.adEventEmitterProvider.get(), this.showEmitterProvider.get(), this.parent.metadataEmitterProvider.get(), this.overlayEmitterProvider.get(), this.videoLifecycleEmitterProvider.get());
    }

    @Override
    public final AdPresenter getAdPresenter() {
        // The presenter's constructor arguments come first, in the order the constructor expects.
        Context context = this.parent.appContextProvider.get();
        LoadEmitter loadEmitter = this.loadEmitterProvider.get();
        ViewBinder viewBinder = this.viewBinderProvider.get();
        Executor executor = AdExecutors.callbackExecutor;
        // Each call wraps the view binder in a new listener on the callback executor and puts it
        // into a one-element set.
        ListenerWithExecutor listener = new ListenerWithExecutor<>(viewBinder, executor);
        Utils.checkNotNull(listener, "Cannot return null from a non-@Nullable @Provides method");
        Set set = Collections.singleton(listener);
        ViewListenerSet viewListeners = new ViewListenerSet(set);
        // The view source comes straight from the module rather than from a provider field.
        AdViewSource viewSource = this.clock.viewSource;
        Utils.checkNotNull(viewSource, "Cannot return null from a non-@Nullable @Provides method");
        AdPresenter presenter = new AdPresenter(context, loadEmitter, viewListeners, viewSource, this.adEventRelayProvider.get(), this.parent.core.metricsProvider.get());

        // These fields are set after construction. Server config, settings and extras come from
        // static provide methods on the module, not from this component's provider fields.
        presenter.serverConfig = ServerConfigFactory.provideServerConfig(this.appContext);
        presenter.settings = AdSettingsFactory.provideSettings(this.appContext);
        presenter.loadEmitter = this.loadEmitterProvider.get();
        presenter.showEmitter = this.showEmitterProvider.get();
        presenter.extras = AdExtrasFactory.provideExtras(this.appContext);
        return presenter;
    }
}
