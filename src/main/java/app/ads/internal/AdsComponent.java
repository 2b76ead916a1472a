/*
 * Builds and holds the provider graph for the ads code. The constructor creates one provider per
 * dependency and hands each factory the providers it depends on, so the assignments must stay in
 * dependency order: a factory built before its input is assigned would receive null. Most
 * providers are wrapped in DoubleCheck.provider before being stored, while the rest are kept as
 * bare factories. getExecutor reads through executorProvider, and newScope and newBuilder create
 * child components that are given this one.
 */
package app.ads.internal;

import android.content.Context;

import app.common.util.Clock;

import com.google.android.gms.ads.internal.zza;
import com.google.android.gms.internal.ads.zzbaj;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public final class AdsComponent extends ComponentBase {
    /**
     * Stored for later use; the constructor also passes the same module directly to several
     * factories.
     */
    public AppModule appModule;
    public Provider<Executor> executorProvider;
    public Provider<ThreadFactory> threadFactoryProvider;
    public Provider<ScheduledExecutorService> scheduledExecutorProvider;
    public Provider<MetadataSource> metadataSourceProvider;
    public Provider<Clock> clockProvider;
    public Provider<SignalScheduler> signalSchedulerProvider;
    public Provider<Context> contextProvider;
    public Provider<zzbaj> versionInfoProvider;
    public Provider<InstanceCache<InstanceKey, PrimaryInstance>> primaryCacheProvider;
    /**
     * Always holds an AppContextFactory, because the ResultStoreFactory construction casts it back
     * to that type.
     */
    public Provider<Context> appContextProvider;
    public Provider<ResultStore> resultStoreProvider;
    public Provider<RequestProcessor> requestProcessorProvider;
    public Provider<ServiceHub> serviceHubProvider;
    public Provider<ComponentBase> componentProvider;
    public Provider resourceProvider;
    public Provider<Tracker> tracker;
    public Provider<TimeoutTask> timeoutTaskProvider;
    public Provider<String> packageNameProvider;
    public Provider<String> adUnitProvider;
    public Provider<NetworkState> networkProvider;
    public Provider<MetadataSource> configProvider;
    /**
     * Declared as a raw Provider but assigned a SettingsFactory, which the SettingsCacheFactory
     * construction casts back to; assigning any other provider type here would make that cast
     * fail.
     */
    public Provider settingsHolder;
    public Provider<TimedCache<SettingsData>> sideChannel;
    /**
     * Despite its name, this holds a DeviceInfoFactory, which the DeviceInfoCacheFactory
     * construction casts back to.
     */
    public Provider<DeviceInfo> listener;
    public Provider<TimedCache<DeviceInfoData>> cacheProvider;
    public Provider<Extras> extrasProvider;
    public Provider<EventTimer> eventProvider;
    public Provider<SessionState> sessionProvider;
    public Provider<BannerHelper> bannerHolder;
    public Provider<zza> adsInternalProvider;
    public Provider<InstanceCache<InstanceKey, SecondaryInstance>> secondaryCacheProvider;
    public Provider<AdStorage> adStorageProvider;
    public Provider<InternalState> internalStateProvider;
    public Provider<DelayScheduler> delaySchedulerProvider;
    public Provider<PreferenceStore> preferenceStoreProvider;
    public Provider<Policy> policyProvider;

    @Override
    public final Executor getExecutor() {
        // Fetches from the provider on every call instead of keeping the executor in this class.
        return this.executorProvider.get();
    }

    @Override
    public final ScopeComponent newScope() {
        // Passes this component so the new scope can reach the providers held here.
        return new ScopeComponent(this, null);
    }

    @Override
    public final BuilderComponent newBuilder() {
        return new BuilderComponent(this, null);
    }

    /**
     * Apart from appModule, the modules are handed to factories here and not kept as fields.
     */
    public AdsComponent(ExecutorModule executorModule, AppModule appModule, ExtrasModule extrasModule, InternalModule internalModule, AdStorageModule adStorageModule, AuxModule auxModule) {
        this.appModule = appModule;
        this.executorProvider = DoubleCheck.provider(ExecutorFactory.INSTANCE);
        this.threadFactoryProvider = DoubleCheck.provider(ThreadFactoryFactory.INSTANCE);
        // Must follow the threadFactoryProvider assignment, because the factory receives that
        // field's current value.
        this.scheduledExecutorProvider = DoubleCheck.provider(new ScheduledExecutorFactory(this.threadFactoryProvider));
        this.metadataSourceProvider = DoubleCheck.provider(MetadataSourceFactory.INSTANCE);
        this.clockProvider = DoubleCheck.provider(new ClockFactory(executorModule));
        this.signalSchedulerProvider = DoubleCheck.provider(SignalSchedulerFactory.INSTANCE);
        this.contextProvider = new ContextFactory(appModule);
        this.versionInfoProvider = new VersionInfoFactory(appModule);
        this.primaryCacheProvider = DoubleCheck.provider(new PrimaryCacheFactory(appModule, this.signalSchedulerProvider));
        this.appContextProvider = new AppContextFactory(appModule);
        // NoOpMarker.INSTANCE fills a provider argument through a raw cast. appContextProvider is
        // cast to AppContextFactory, which holds because it was assigned one just above.
        this.resultStoreProvider = DoubleCheck.provider(new ResultStoreFactory(this.signalSchedulerProvider, (Provider) NoOpMarker.INSTANCE, (AppContextFactory) this.appContextProvider));
        this.requestProcessorProvider = DoubleCheck.provider(new RequestProcessorFactory(this.executorProvider, this.appContextProvider, (Provider) NoOpMarker.INSTANCE, this.signalSchedulerProvider, this.scheduledExecutorProvider));
        // Takes six providers assigned above, so it has to come after all of them.
        this.serviceHubProvider = DoubleCheck.provider(new ServiceHubFactory(this.contextProvider, this.versionInfoProvider, this.signalSchedulerProvider, this.primaryCacheProvider, this.resultStoreProvider, this.requestProcessorProvider));
        // Wraps this component while later fields are still unassigned, so nothing should read
        // through it before the constructor finishes.
        this.componentProvider = InstanceFactory.create(this);
        DoubleCheck.provider(new ComponentTaskFactory((Supplier) this.componentProvider));
        this.resourceProvider = DoubleCheck.provider(new ResourceFactory(this.contextProvider));
        this.tracker = DoubleCheck.provider(new TrackerFactory(appModule));
        this.timeoutTaskProvider = DoubleCheck.provider(new TimeoutTaskFactory(this.contextProvider, this.versionInfoProvider, this.tracker));
        this.packageNameProvider = DoubleCheck.provider(new PackageNameFactory(appModule));
        this.adUnitProvider = DoubleCheck.provider(new AdUnitFactory(appModule));
        // The network state depends on the clock, which is why clockProvider is assigned earlier.
        this.networkProvider = DoubleCheck.provider(new NetworkStateFactory(this.clockProvider));
        this.configProvider = DoubleCheck.provider(SharedMetadataSourceFactory.INSTANCE);
        this.settingsHolder = new SettingsFactory(NoOpMarker.INSTANCE, this.contextProvider);
        this.sideChannel = DoubleCheck.provider(new SettingsCacheFactory((SettingsFactory) this.settingsHolder, this.clockProvider));
        this.listener = new DeviceInfoFactory(NoOpMarker.INSTANCE, this.contextProvider);
        this.cacheProvider = DoubleCheck.provider(new DeviceInfoCacheFactory((DeviceInfoFactory) this.listener, this.clockProvider));
        this.extrasProvider = DoubleCheck.provider(new ExtrasFactory(extrasModule));
        this.eventProvider = DoubleCheck.provider(new EventTimerFactory(this.clockProvider));
        // Built from componentProvider, which must already be set at this point.
        this.sessionProvider = new SessionStateFactory(appModule, this.componentProvider);
        this.bannerHolder = new BannerHelperFactory(this.contextProvider);
        this.adsInternalProvider = new AdsInternalFactory(internalModule);
        this.secondaryCacheProvider = DoubleCheck.provider(new SecondaryCacheFactory(appModule, this.signalSchedulerProvider));
        // Passes adStorageModule along with the context and version-info providers;
        // AdStorageFactory keeps only the two providers.
        this.adStorageProvider = DoubleCheck.provider(new AdStorageFactory(adStorageModule, this.contextProvider, this.versionInfoProvider));
        this.internalStateProvider = new InternalStateFactory(internalModule);
        this.delaySchedulerProvider = new DelaySchedulerFactory(this.scheduledExecutorProvider, this.clockProvider);
        this.preferenceStoreProvider = DoubleCheck.provider(new PreferenceStoreFactory(this.contextProvider));
        this.policyProvider = DoubleCheck.provider(new PolicyFactory(this.contextProvider));
    }
}
