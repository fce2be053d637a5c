/*
 * Builds the app's object graph in the shape Hilt uses: an application component made once from an
 * ApplicationContextModule, which hands out builders for service components and activity-retained
 * components, which in turn yield activity components and per-view-model components. App-wide
 * objects are built lazily by an integer-keyed SwitchingProvider whose get() constructs one
 * binding and fetches its dependencies through the component's static accessors. Most of these are
 * wrapped in DoubleCheck, so each is built on first request and then shared. Child components hold
 * a reference to AppComponentImpl and read those same providers, so services, view models and the
 * application object see one instance of each scoped binding. FileStorage, GpsGeofenceDelegate,
 * LocationRepository, NotificationHelper and every view model are unscoped and rebuilt on each
 * request.
 */
package app.di;

import android.app.Activity;
import android.app.Service;

import androidx.datastore.core.DataStore;
import androidx.lifecycle.SavedStateHandle;

import com.quavimex.cleverguide.CleverGuideApp;
import com.quavimex.cleverguide.android.services.BackgroundDownloadService;
import com.quavimex.cleverguide.android.services.BackgroundService;
import com.quavimex.cleverguide.ui.main.MainActivity;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import app.di.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import app.di.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import app.background.BackgroundDispatcher;
import app.background.BackgroundManager;
import app.background.BackgroundServiceContext;
import app.background.BackgroundServiceContextProvider;
import app.background.DownloadContext;
import app.download.GuideRepository;
import app.download.PrefsRepository;
import app.guide.AdManager;
import app.guide.MobileAdService;
import app.guide.AdService;
import app.guide.AnalyticsService;
import app.guide.AudioPlayer;
import app.guide.MediaAudioPlayer;
import app.guide.DeviceInfo;
import app.guide.DirectionsLauncher;
import app.guide.EmailComposer;
import app.guide.FileStorage;
import app.guide.GpsGeofenceDelegate;
import app.guide.GuidePreferences;
import app.guide.GuideSync;
import app.guide.ItemRepository;
import app.guide.LocalizedResources;
import app.guide.LocationPermissionManager;
import app.guide.LocationRepository;
import app.guide.LocationService;
import app.guide.MapboxOfflineMapService;
import app.guide.MiuiSettingsLauncher;
import app.guide.NavigationController;
import app.guide.NavigationLauncher;
import app.guide.NetworkChecker;
import app.guide.OfflineMapInitializer;
import app.guide.PlaceIdStore;
import app.guide.PlaceLookup;
import app.guide.PopupController;
import app.guide.PreferencesViewModel;
import app.guide.RateDialogManager;
import app.guide.RemoteDataManager;
import app.guide.RouteCatalog;
import app.guide.RouteLauncher;
import app.guide.YandexMapsLauncher;
import app.guide.RouteSelection;
import app.guide.SharedLocationManager;
import app.guide.ShowOnMapContext;
import app.guide.SolidIconMap;
import app.guide.StatusLabelProvider;
import app.guide.StringXorDecoder;
import app.guide.VoiceCatalog;
import app.helpers.ItemLoader;
import app.helpers.PreferenceHelper;
import app.modules.DataModule;
import app.modules.DataStoreProvider;
import app.modules.OfflineMapServiceProvider;
import app.modules.SharedLocationManagerProvider;
import app.notification2.NotificationHelper;
import app.playback.BackgroundServiceInjector;
import app.playback.DownloadServiceInjector;
import app.playback.PlaybackController;
import partner.api.GuideApiService;
import partner.api.PartnerApi;

import app.main.MainViewModelFactory;
import app.download2.OnboardingViewModelFactory;
import dradezo.AudioPlayerViewModelFactory;
import app.download.ui.GuideLoaderFactory;
import app.batteryoptimization.BatteryViewModelFactory;
import app.home.HomeViewModelFactory;
import app.homemap.filter.HomeMapFilterViewModelFactory;
import app.home.list.HomeListViewModelFactory;
import app.map.player.MapScreenViewModelFactory;
import app.guide.places.GuidePlacesViewModelFactory;
import app.bridevia.RoutesViewModelFactory;
import app.download2.DownloadViewModelFactory;
import app.details.PaidRouteDetailsViewModelFactory;
import app.place.PlaceViewModelFactory;
import app.settings.SettingsViewModelFactory;
import app.guide.ui.SubGuideViewModelFactory;
import map.NavigatorViewModelFactory;
import app.search.RouteScreenViewModelFactory;
import app.ui.filter.RouteMapFilterViewModelFactory;
import app.partner.TourViewModelFactory;
import app.map.audio.RouteMapViewModelFactory;
import app.guide2.RoutePlacesViewModelFactory;

/**
 * Dagger-style component root.
 */
public abstract class AppComponent
{
    /**
     * Entry point for the graph. The caller sets the application context module on the returned
     * Builder and then calls build(); build() throws if setAppModule was never called, so the two
     * calls must happen in that order.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Collects the modules for one AppComponentImpl. Each build() creates a new component with its
     * own fresh set of providers, so objects from two built components are never shared, even when
     * both came from the same builder.
     */
    public static final class Builder
    {
        /**
         * Required input, null until setAppModule runs; build() rejects the builder while it is
         * still null.
         */
        private ApplicationContextModule appModule;
        /**
         * Optional input; when it is still null at build() time, a default DataModule is created
         * and stored here.
         */
        private DataModule dataModule;

        private Builder()
        {
        }

        public Builder setAppModule(ApplicationContextModule module)
        {
            // Preconditions.checkNotNull throws NullPointerException on a null module, so a null
            // never reaches the component. Calling the setter again replaces the earlier module;
            // only the last one set is used.
            this.appModule = Preconditions.checkNotNull(module);
            return this;
        }

        public AppComponentBase build()
        {
            // Throws IllegalStateException naming ApplicationContextModule when setAppModule was
            // skipped, before any component state is created.
            Preconditions.checkBuilderRequirement(appModule, ApplicationContextModule.class);
            // The default module is stored back into the builder, so a second build() on the same
            // builder reuses this DataModule object while still creating a separate component with
            // its own providers.
            if (dataModule == null) {
                dataModule = new DataModule();
            }
            // The modules are passed in the order the constructor expects: the context module
            // first, then the data module.
            return new AppComponentImpl(appModule, dataModule);
        }
    }

    /**
     * Application-scoped component. Every provider field is assigned once in initialize() and
     * never reassigned. The nested SwitchingProvider reads the fields through the static getters
     * below, so every binding that asks for, say, GuideRepository gets the same scoped instance no
     * matter which consumer triggered its creation.
     */
    private static final class AppComponentImpl extends AppComponentBase
    {
        /**
         * Each scoped field below is a DoubleCheck wrapper: its first get() runs the matching
         * SwitchingProvider case, and later calls return the stored result. DoubleCheck
         * synchronizes that first build, so concurrent first requests from a service thread and
         * the UI thread still yield one object. The fields are raw Provider, so every caller casts
         * the result.
         */
        private Provider guidePreferences;
        private Provider guideSync;
        private Provider sharedLocationManager;
        private Provider locationPermissionManager;
        private Provider preferenceHelper;
        private Provider showOnMapContext;
        private Provider partnerApi;
        private Provider rateDialogManager;
        private Provider guideApiService;
        /**
         * Holds id 29, which builds app.download.RemoteDataManager from the string decoder alone.
         */
        private Provider remoteDataManager;
        /**
         * Holds id 27, which builds app.guide.RemoteDataManager. That class takes the provider
         * above as one of its dependencies. The two types share a simple name, so check the
         * package whenever a consumer of either is added or changed.
         */
        private Provider syncRemoteDataManager;
        private Provider itemRepository;
        private Provider itemLoader;
        private Provider routeSelection;
        private Provider placeLookup;
        private Provider routeCatalog;
        private Provider locationService;
        private Provider navigationLauncher;
        private Provider yandexMapsLauncher;
        private Provider routeLauncher;
        private Provider directionsLauncher;
        private Provider placeIdStore;
        private Provider emailComposer;
        /**
         * Holds id 43. Its result comes from a static provider method rather than a constructor,
         * and case 42 casts it to the offline map service type.
         */
        private Provider offlineMapService;
        private Provider offlineMapInitializer;
        private Provider statusLabelProvider;
        private Provider mediaAudioPlayerRaw;
        private Provider mediaAudioPlayer;
        private Provider dataStore;
        private Provider prefsRepository;
        private Provider preferencesViewModel;
        /**
         * StringXorDecoder is built with no arguments; the one scoped instance is shared by every
         * FileStorage, by GuideApiService and by app.download.RemoteDataManager.
         */
        private Provider xorDecoder;
        private Provider guideRepository;
        private Provider analyticsService;
        private Provider navigationController;
        private Provider miuiSettingsLauncher;
        private Provider deviceInfo;
        private Provider voiceCatalog;
        private Provider solidIconMap;
        private Provider backgroundServiceContextRaw;
        private Provider backgroundServiceContext;
        private Provider mobileAdServiceRaw;
        private Provider mobileAdService;
        private Provider localizedResources;
        private Provider popupController;
        private Provider networkChecker;
        private Provider adManager;
        private Provider backgroundDispatcherRaw;
        private Provider backgroundDispatcher;
        private Provider playbackControllerRaw;
        private Provider playbackController;
        /**
         * Points to this instance and is handed to each SwitchingProvider, which uses it for every
         * dependency lookup.
         */
        private final AppComponentImpl self;
        /**
         * Read through getDataModule by the DataStore binding and the shared location manager
         * binding, which both take it as their first argument.
         */
        private final DataModule dataModule;
        /**
         * Read through getAppModule whenever a binding needs a Context;
         * ApplicationContextModule_ProvideContextFactory.provideContext takes it and returns the
         * application context the module holds.
         */
        private final ApplicationContextModule appModule;

        /**
         * dataModule and appModule are stored before initialize, although no provider resolves
         * during construction. Any later get() reaches them through getDataModule and
         * getAppModule.
         */
        private AppComponentImpl(ApplicationContextModule appModule, DataModule dataModule)
        {
            this.self = this;
            this.dataModule = dataModule;
            this.appModule = appModule;
            // Every provider field stays null until this call returns, so none of the static
            // accessors may be used before the constructor finishes.
            initialize(appModule, dataModule);
        }

        /**
         * The static accessors below let the nested SwitchingProvider classes reach private
         * fields. Most return the provider rather than the object, so building happens only when
         * the caller invokes get(), and the caller decides whether to do so.
         */
        static Provider getPopupController(AppComponentImpl instance)
        {
            return instance.popupController;
        }

        static Provider getMiuiSettingsLauncher(AppComponentImpl instance)
        {
            return instance.miuiSettingsLauncher;
        }

        /**
         * Returns the module as stored; consumers pass it to DataStoreProvider and
         * SharedLocationManagerProvider rather than calling methods on it here.
         */
        static DataModule getDataModule(AppComponentImpl instance)
        {
            return instance.dataModule;
        }

        static Provider getPrefsRepository(AppComponentImpl instance)
        {
            return instance.prefsRepository;
        }

        static Provider getItemLoader(AppComponentImpl instance)
        {
            return instance.itemLoader;
        }

        static Provider getPlaybackController(AppComponentImpl instance)
        {
            return instance.playbackController;
        }

        static Provider getBackgroundServiceContext(AppComponentImpl instance)
        {
            return instance.backgroundServiceContext;
        }

        static Provider getBackgroundDispatcher(AppComponentImpl instance)
        {
            return instance.backgroundDispatcher;
        }

        static Provider getOfflineMapService(AppComponentImpl instance)
        {
            return instance.offlineMapService;
        }

        static Provider getDataStore(AppComponentImpl instance)
        {
            return instance.dataStore;
        }

        static Provider getMediaAudioPlayer(AppComponentImpl instance)
        {
            return instance.mediaAudioPlayer;
        }

        static Provider getMobileAdService(AppComponentImpl instance)
        {
            return instance.mobileAdService;
        }

        static Provider getRateDialogManager(AppComponentImpl instance)
        {
            return instance.rateDialogManager;
        }

        /**
         * Returns the app.guide.RemoteDataManager held by syncRemoteDataManager (id 27), not the
         * field named remoteDataManager. Consumers cast the result to the imported app.guide type.
         */
        static Provider getSyncRemoteDataManager(AppComponentImpl instance)
        {
            return instance.syncRemoteDataManager;
        }

        static Provider getLocalizedResources(AppComponentImpl instance)
        {
            return instance.localizedResources;
        }

        static Provider getRouteCatalog(AppComponentImpl instance)
        {
            return instance.routeCatalog;
        }

        static Provider getGuidePreferences(AppComponentImpl instance)
        {
            return instance.guidePreferences;
        }

        static Provider getShowOnMapContext(AppComponentImpl instance)
        {
            return instance.showOnMapContext;
        }

        /**
         * The decoder is scoped, so every FileStorage built through createFileStorage receives the
         * same decoder object.
         */
        static Provider getXorDecoder(AppComponentImpl instance)
        {
            return instance.xorDecoder;
        }

        static Provider getPreferenceHelper(AppComponentImpl instance)
        {
            return instance.preferenceHelper;
        }

        static Provider getRouteLauncher(AppComponentImpl instance)
        {
            return instance.routeLauncher;
        }

        static Provider getRouteSelection(AppComponentImpl instance)
        {
            return instance.routeSelection;
        }

        static Provider getVoiceCatalog(AppComponentImpl instance)
        {
            return instance.voiceCatalog;
        }

        static Provider getYandexMapsLauncher(AppComponentImpl instance)
        {
            return instance.yandexMapsLauncher;
        }

        /**
         * Unlike the provider getters, returns a finished object: each call constructs a new
         * FileStorage, with the cost and separate state that the doc on createFileStorage
         * describes.
         */
        static FileStorage getFileStorage(AppComponentImpl instance)
        {
            return instance.createFileStorage();
        }

        /**
         * Builds a new delegate per call. Its caller, case 37, is wrapped in DoubleCheck, so
         * building LocationService produces exactly one delegate per component.
         */
        static GpsGeofenceDelegate getGpsGeofenceDelegate(AppComponentImpl instance)
        {
            return instance.createGpsGeofenceDelegate();
        }

        /**
         * Builds a new LocationRepository per call. Case 21, case 37 and the TourViewModel case
         * each get their own repository, but all of them wrap the one scoped
         * SharedLocationManager.
         */
        static LocationRepository getLocationRepository(AppComponentImpl instance)
        {
            return instance.createLocationRepository();
        }

        /**
         * Not scoped: every call builds a new FileStorage. GuideRepository, PlaybackController,
         * MediaAudioPlayer and many view models each hold a separate instance, so state kept inside a
         * FileStorage is never shared between them.
         */
        private FileStorage createFileStorage()
        {
            // Resolving the decoder and PreferencesViewModel here means that the first FileStorage
            // also creates DataStore, PrefsRepository and PreferencesViewModel when they do not
            // exist yet, because PreferencesViewModel (id 1) depends on PrefsRepository (id 2),
            // which depends on DataStore (id 3).
            return new FileStorage(ApplicationContextModule_ProvideContextFactory.provideContext(appModule), (StringXorDecoder) xorDecoder.get(), (PreferencesViewModel) preferencesViewModel.get());
        }

        private GpsGeofenceDelegate createGpsGeofenceDelegate()
        {
            // The casts here are checked at run time. Fetching playbackController pulls in the
            // whole PlaybackController graph on first use: background service context, ad manager,
            // localized resources, dispatcher, voice catalog, popup controller and network
            // checker.
            return new GpsGeofenceDelegate((BackgroundServiceContext) backgroundServiceContext.get(), (GuideRepository) guideRepository.get(), (BackgroundManager) playbackController.get(), (AnalyticsService) analyticsService.get(), (RouteSelection) routeSelection.get(), (PrefsRepository) prefsRepository.get());
        }

        static Provider getAdManager(AppComponentImpl instance)
        {
            return instance.adManager;
        }

        /**
         * Only creates provider objects; the id passed to each SwitchingProvider selects the case
         * in its switch, so each id must match the binding its field is named for. The order of
         * assignments does not decide build order, because SwitchingProvider reads fields only
         * inside get(). The graph must stay free of cycles: a scoped binding that depended back on
         * itself would re-enter its own DoubleCheck before storing a result and never finish
         * building.
         */
        private void initialize(final ApplicationContextModule appModuleParam, final DataModule dataModuleParam)
        {
            // Example: the first analyticsService.get() runs case 0, which asks for
            // PreferencesViewModel (id 1), which needs PrefsRepository (id 2), which needs
            // DataStore (id 3). Case 0 then asks for GuideRepository (id 4), whose FileStorage
            // needs StringXorDecoder (id 5) and the already cached PreferencesViewModel. Six
            // scoped objects exist afterwards, plus one unscoped FileStorage held by
            // GuideRepository.
            this.dataStore = DoubleCheck.provider(new SwitchingProvider(self, 3));
            this.prefsRepository = DoubleCheck.provider(new SwitchingProvider(self, 2));
            this.preferencesViewModel = DoubleCheck.provider(new SwitchingProvider(self, 1));
            this.xorDecoder = DoubleCheck.provider(new SwitchingProvider(self, 5));
            this.guideRepository = DoubleCheck.provider(new SwitchingProvider(self, 4));
            this.analyticsService = DoubleCheck.provider(new SwitchingProvider(self, 0));
            // NavigationController takes no arguments. The view models that navigate fetch it
            // through the scoped provider, so all of them share the one instance.
            this.navigationController = DoubleCheck.provider(new SwitchingProvider(self, 6));
            this.miuiSettingsLauncher = DoubleCheck.provider(new SwitchingProvider(self, 8));
            // DeviceInfo (id 7) needs the context, PreferencesViewModel and the settings launcher
            // (id 8), so requesting it first also builds that launcher.
            this.deviceInfo = DoubleCheck.provider(new SwitchingProvider(self, 7));
            this.voiceCatalog = DoubleCheck.provider(new SwitchingProvider(self, 9));
            this.solidIconMap = DoubleCheck.provider(new SwitchingProvider(self, 10));
            // The unwrapped provider would build a new BackgroundServiceContextProvider on every
            // get(). The getter returns the DoubleCheck-wrapped field, so all consumers share one
            // instance. The same holds for mobileAdServiceRaw, backgroundDispatcherRaw,
            // playbackControllerRaw and mediaAudioPlayerRaw.
            this.backgroundServiceContextRaw = new SwitchingProvider(self, 13);
            this.backgroundServiceContext = DoubleCheck.provider(backgroundServiceContextRaw);
            this.mobileAdServiceRaw = new SwitchingProvider(self, 15);
            this.mobileAdService = DoubleCheck.provider(mobileAdServiceRaw);
            // PopupController (id 17) needs LocalizedResources (id 18) and AnalyticsService.
            // NetworkChecker (id 16) needs PopupController, and AdManager (id 14) needs both plus
            // the ad service (id 15). None of these depends back on a later one, so resolution
            // always ends.
            this.localizedResources = DoubleCheck.provider(new SwitchingProvider(self, 18));
            this.popupController = DoubleCheck.provider(new SwitchingProvider(self, 17));
            this.networkChecker = DoubleCheck.provider(new SwitchingProvider(self, 16));
            this.adManager = DoubleCheck.provider(new SwitchingProvider(self, 14));
            this.backgroundDispatcherRaw = new SwitchingProvider(self, 19);
            this.backgroundDispatcher = DoubleCheck.provider(backgroundDispatcherRaw);
            // PlaybackController (id 12) is requested by GuideSync, the geofence delegate, the
            // background service and several view models. It is often cast to BackgroundManager,
            // so it must implement that type or those casts throw ClassCastException.
            this.playbackControllerRaw = new SwitchingProvider(self, 12);
            this.playbackController = DoubleCheck.provider(playbackControllerRaw);
            this.guidePreferences = DoubleCheck.provider(new SwitchingProvider(self, 20));
            // GuideSync (id 11) needs GuidePreferences (id 20) and the playback controller, so its
            // first get() builds the playback graph traced above id 12.
            this.guideSync = DoubleCheck.provider(new SwitchingProvider(self, 11));
            this.sharedLocationManager = DoubleCheck.provider(new SwitchingProvider(self, 22));
            // LocationPermissionManager (id 21) takes a LocationRepository that
            // createLocationRepository builds new; because id 21 is scoped, only one such
            // repository is ever made for it.
            this.locationPermissionManager = DoubleCheck.provider(new SwitchingProvider(self, 21));
            this.preferenceHelper = DoubleCheck.provider(new SwitchingProvider(self, 23));
            this.showOnMapContext = DoubleCheck.provider(new SwitchingProvider(self, 24));
            this.partnerApi = DoubleCheck.provider(new SwitchingProvider(self, 26));
            // RateDialogManager (id 25) needs PartnerApi (id 26), which needs DeviceInfo (id 7),
            // so the first rate dialog request also builds the device info chain.
            this.rateDialogManager = DoubleCheck.provider(new SwitchingProvider(self, 25));
            this.guideApiService = DoubleCheck.provider(new SwitchingProvider(self, 28));
            this.remoteDataManager = DoubleCheck.provider(new SwitchingProvider(self, 29));
            // Id 27 builds the app.guide type and id 29 the app.download type. Because the field
            // names do not mirror the types, keep the ids, the field names and the casts in case
            // 27 aligned when editing.
            this.syncRemoteDataManager = DoubleCheck.provider(new SwitchingProvider(self, 27));
            this.itemRepository = DoubleCheck.provider(new SwitchingProvider(self, 31));
            // ItemLoader (id 30) needs ItemRepository (id 31), which needs PartnerApi (id 26). All
            // three are scoped, so every view model that loads items shares one loader and one
            // repository.
            this.itemLoader = DoubleCheck.provider(new SwitchingProvider(self, 30));
            this.routeSelection = DoubleCheck.provider(new SwitchingProvider(self, 32));
            this.placeLookup = DoubleCheck.provider(new SwitchingProvider(self, 33));
            this.routeCatalog = DoubleCheck.provider(new SwitchingProvider(self, 34));
            // LocationService (id 37) is shared by the three launchers (ids 36, 38, 39), and
            // DirectionsLauncher (id 35) takes all three. The first DirectionsLauncher request
            // therefore builds the location stack and, through the geofence delegate, the playback
            // graph too.
            this.locationService = DoubleCheck.provider(new SwitchingProvider(self, 37));
            this.navigationLauncher = DoubleCheck.provider(new SwitchingProvider(self, 36));
            this.yandexMapsLauncher = DoubleCheck.provider(new SwitchingProvider(self, 38));
            this.routeLauncher = DoubleCheck.provider(new SwitchingProvider(self, 39));
            this.directionsLauncher = DoubleCheck.provider(new SwitchingProvider(self, 35));
            this.placeIdStore = DoubleCheck.provider(new SwitchingProvider(self, 40));
            this.emailComposer = DoubleCheck.provider(new SwitchingProvider(self, 41));
            this.offlineMapService = DoubleCheck.provider(new SwitchingProvider(self, 43));
            this.offlineMapInitializer = DoubleCheck.provider(new SwitchingProvider(self, 42));
            this.statusLabelProvider = DoubleCheck.provider(new SwitchingProvider(self, 44));
            this.mediaAudioPlayerRaw = new SwitchingProvider(self, 45);
            this.mediaAudioPlayer = DoubleCheck.provider(mediaAudioPlayerRaw);
        }

        static Provider getAnalyticsService(AppComponentImpl instance)
        {
            return instance.analyticsService;
        }

        /**
         * Sets the one member the application object receives. The injection fetches
         * AnalyticsService, so right after it DataStore, the preference objects, the decoder and
         * GuideRepository all exist, as traced above id 0 in initialize.
         */
        private CleverGuideApp injectApp(CleverGuideApp cleverGuideApp)
        {
            CleverGuideAppMembersInjector.injectAnalyticsService(cleverGuideApp, (AnalyticsService) analyticsService.get());
            return cleverGuideApp;
        }

        static Provider getPartnerApi(AppComponentImpl instance)
        {
            return instance.partnerApi;
        }

        private LocationRepository createLocationRepository()
        {
            // sharedLocationManager is scoped, so every LocationRepository wraps the same manager
            // even though the repository itself is rebuilt on each call.
            return new LocationRepository((SharedLocationManager) sharedLocationManager.get());
        }

        static Provider getPreferencesViewModel(AppComponentImpl instance)
        {
            return instance.preferencesViewModel;
        }

        /**
         * Every binding that needs a Context passes this module to
         * ApplicationContextModule_ProvideContextFactory.provideContext, which returns the context
         * the module was built with; no binding here receives an Activity context.
         */
        static ApplicationContextModule getAppModule(AppComponentImpl instance)
        {
            return instance.appModule;
        }

        static Provider getRemoteDataManager(AppComponentImpl instance)
        {
            return instance.remoteDataManager;
        }

        static Provider getNetworkChecker(AppComponentImpl instance)
        {
            return instance.networkChecker;
        }

        static Provider getDeviceInfo(AppComponentImpl instance)
        {
            return instance.deviceInfo;
        }

        static Provider getOfflineMapInitializer(AppComponentImpl instance)
        {
            return instance.offlineMapInitializer;
        }

        static Provider getStatusLabelProvider(AppComponentImpl instance)
        {
            return instance.statusLabelProvider;
        }

        static Provider getEmailComposer(AppComponentImpl instance)
        {
            return instance.emailComposer;
        }

        static Provider getNavigationLauncher(AppComponentImpl instance)
        {
            return instance.navigationLauncher;
        }

        static Provider getGuideApiService(AppComponentImpl instance)
        {
            return instance.guideApiService;
        }

        static Provider getGuideRepository(AppComponentImpl instance)
        {
            return instance.guideRepository;
        }

        static Provider getSolidIconMap(AppComponentImpl instance)
        {
            return instance.solidIconMap;
        }

        static Provider getPlaceIdStore(AppComponentImpl instance)
        {
            return instance.placeIdStore;
        }

        static Provider getLocationService(AppComponentImpl instance)
        {
            return instance.locationService;
        }

        static Provider getDirectionsLauncher(AppComponentImpl instance)
        {
            return instance.directionsLauncher;
        }

        static Provider getGuideSync(AppComponentImpl instance)
        {
            return instance.guideSync;
        }

        static Provider getNavigationController(AppComponentImpl instance)
        {
            return instance.navigationController;
        }

        static Provider getItemRepository(AppComponentImpl instance)
        {
            return instance.itemRepository;
        }

        static Provider getLocationPermissionManager(AppComponentImpl instance)
        {
            return instance.locationPermissionManager;
        }

        static Provider getPlaceLookup(AppComponentImpl instance)
        {
            return instance.placeLookup;
        }

        @Override
        public ServiceComponentBuilder serviceComponentBuilder()
        {
            // A new builder per call, so two services never share builder state. The caller must
            // pass the Service to the builder before build(), or build() throws
            // IllegalStateException.
            return new ServiceComponentBuilderImpl(self);
        }

        @Override
        public void inject(CleverGuideApp app)
        {
            // The application object is injected through this component, so its AnalyticsService
            // is the same scoped instance that services and view models receive.
            injectApp(app);
        }

        @Override
        public ActivityRetainedComponentBuilder retainedComponentBuilder()
        {
            // Each call yields a builder for a new retained component. That component keeps this
            // AppComponentImpl as its parent, so every activity shares the same app-wide
            // singletons.
            return new ActivityRetainedComponentBuilderImpl(self);
        }

        /**
         * Creates the application-wide binding selected by its id.
         */
        private static final class SwitchingProvider implements Provider
        {
            private final AppComponentImpl componentImpl;
            /**
             * Selects the case in get(). Valid ids run from 0 to 45 with no gaps; any other value
             * reaches the default branch and throws AssertionError.
             */
            private final int id;

            SwitchingProvider(AppComponentImpl component, int id)
            {
                this.componentImpl = component;
                this.id = id;
            }

            @Override
            public Object get()
            {
                // No caching happens inside this switch: each case constructs a new object every
                // time it runs. Reuse comes only from the DoubleCheck wrapper that initialize puts
                // around the provider.
                switch (id) {
                    case 0:
                        // Dependencies are fetched through the scoped providers, so the
                        // GuideRepository passed to AnalyticsService is the same object every
                        // other consumer receives.
                        return new AnalyticsService((PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get());
                    case 1:
                        return new PreferencesViewModel((PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get());
                    case 2:
                        return new PrefsRepository((DataStore) AppComponentImpl.getDataStore(componentImpl).get());
                    case 3:
                        // Delegates to DataStoreProvider with the DataModule and the application
                        // context. The DoubleCheck on the dataStore field keeps one DataStore
                        // object per component, and every PrefsRepository consumer reads through
                        // it.
                        return DataStoreProvider.provideDataStore(AppComponentImpl.getDataModule(componentImpl), ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(componentImpl)));
                    case 4:
                        // GuideRepository gets its own new FileStorage here; that storage object
                        // is not the one any view model or player holds.
                        return new GuideRepository(AppComponentImpl.getFileStorage(componentImpl), (PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get());
                    case 5:
                        return new StringXorDecoder();
                    case 6:
                        return new NavigationController();
                    case 7:
                        // The context comes from the module directly, so DeviceInfo holds the
                        // application context rather than any activity.
                        return new DeviceInfo(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(componentImpl)), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (MiuiSettingsLauncher) AppComponentImpl.getMiuiSettingsLauncher(componentImpl).get());
                    case 8:
                        return new MiuiSettingsLauncher((PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get());
                    case 9:
                        return new VoiceCatalog((PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get());
                    case 10:
                        return new SolidIconMap();
                    case 11:
                        // PlaybackController is passed where a BackgroundManager is expected; the
                        // cast succeeds only if PlaybackController implements that type. This case
                        // also builds GuidePreferences (id 20) on first use.
                        return new GuideSync((PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), (BackgroundManager) AppComponentImpl.getPlaybackController(componentImpl).get(), (GuidePreferences) AppComponentImpl.getGuidePreferences(componentImpl).get());
                    case 12:
                        // Twelve arguments, fetched left to right. FileStorage is the only
                        // unscoped one and is created new here; the rest are scoped. The
                        // dispatcher (id 19) is passed as a DownloadContext, so
                        // BackgroundDispatcher must implement that type.
                        return new PlaybackController((BackgroundServiceContext) AppComponentImpl.getBackgroundServiceContext(componentImpl).get(), ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(componentImpl)), (AdManager) AppComponentImpl.getAdManager(componentImpl).get(), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get(), (DownloadContext) AppComponentImpl.getBackgroundDispatcher(componentImpl).get(), (PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get(), (VoiceCatalog) AppComponentImpl.getVoiceCatalog(componentImpl).get(), (GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), AppComponentImpl.getFileStorage(componentImpl), (PopupController) AppComponentImpl.getPopupController(componentImpl).get(), (NetworkChecker) AppComponentImpl.getNetworkChecker(componentImpl).get());
                    case 13:
                        // Built with no arguments. Consumers cast it to BackgroundServiceContext,
                        // so that cast depends on BackgroundServiceContextProvider implementing
                        // the type.
                        return new BackgroundServiceContextProvider();
                    case 14:
                        // MobileAdService (id 15) is cast to AdService here. AdManager and
                        // PopupController both take AnalyticsService, so analytics is already
                        // built by the time the ads stack finishes.
                        return new AdManager((GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), (AdService) AppComponentImpl.getMobileAdService(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get(), (NetworkChecker) AppComponentImpl.getNetworkChecker(componentImpl).get(), (PopupController) AppComponentImpl.getPopupController(componentImpl).get());
                    case 15:
                        return new MobileAdService(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(componentImpl)), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get());
                    case 16:
                        // NetworkChecker holds the scoped PopupController. GuideApiService,
                        // ItemLoader, OfflineMapInitializer and several view models take this same
                        // checker.
                        return new NetworkChecker(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(componentImpl)), (PopupController) AppComponentImpl.getPopupController(componentImpl).get());
                    case 17:
                        return new PopupController((LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get());
                    case 18:
                        return new LocalizedResources(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(componentImpl)), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get());
                    case 19:
                        // Consumers cast BackgroundDispatcher to DownloadContext at run time, so
                        // it must implement that type. It depends only on PrefsRepository and
                        // GuideRepository.
                        return new BackgroundDispatcher((PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get(), (GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get());
                    case 20:
                        return new GuidePreferences(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(componentImpl)));
                    case 21:
                        // Because id 21 is scoped, this fresh LocationRepository is built once and
                        // kept for the component's life inside the permission manager.
                        return new LocationPermissionManager(AppComponentImpl.getLocationRepository(componentImpl));
                    case 22:
                        // SharedLocationManagerProvider receives the DataModule and the
                        // application context. Its result is scoped by the field
                        // sharedLocationManager, and every LocationRepository wraps it.
                        return SharedLocationManagerProvider.provideSharedLocationManager(AppComponentImpl.getDataModule(componentImpl), ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(componentImpl)));
                    case 23:
                        return new PreferenceHelper((PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get());
                    case 24:
                        return new ShowOnMapContext();
                    case 25:
                        // Needs PartnerApi (id 26), which in turn needs DeviceInfo (id 7); both
                        // are scoped and shared with other consumers.
                        return new RateDialogManager((PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get(), (PartnerApi) AppComponentImpl.getPartnerApi(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get());
                    case 26:
                        return new PartnerApi((DeviceInfo) AppComponentImpl.getDeviceInfo(componentImpl).get());
                    case 27:
                        // Mixes the two RemoteDataManager types: this case builds the app.guide
                        // type and passes it the app.download type from getRemoteDataManager,
                        // along with a new FileStorage and six scoped dependencies.
                        return new RemoteDataManager((GuideApiService) AppComponentImpl.getGuideApiService(componentImpl).get(), (GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), (PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get(), (app.download.RemoteDataManager) AppComponentImpl.getRemoteDataManager(componentImpl).get(), AppComponentImpl.getFileStorage(componentImpl), ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(componentImpl)), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get(), (NetworkChecker) AppComponentImpl.getNetworkChecker(componentImpl).get());
                    case 28:
                        // Takes the shared decoder and NetworkChecker; with NetworkChecker come
                        // PopupController, LocalizedResources and AnalyticsService on first use.
                        return new GuideApiService((PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (StringXorDecoder) AppComponentImpl.getXorDecoder(componentImpl).get(), (NetworkChecker) AppComponentImpl.getNetworkChecker(componentImpl).get());
                    case 29:
                        return new app.download.RemoteDataManager((StringXorDecoder) AppComponentImpl.getXorDecoder(componentImpl).get());
                    case 30:
                        // ItemRepository and NetworkChecker are scoped, so this loader shares them
                        // with the view models that also receive them directly.
                        return new ItemLoader((ItemRepository) AppComponentImpl.getItemRepository(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (NetworkChecker) AppComponentImpl.getNetworkChecker(componentImpl).get());
                    case 31:
                        return new ItemRepository((PartnerApi) AppComponentImpl.getPartnerApi(componentImpl).get());
                    case 32:
                        return new RouteSelection();
                    case 33:
                        return new PlaceLookup((GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get());
                    case 34:
                        return new RouteCatalog((GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get());
                    case 35:
                        // Seven arguments, including the three launchers built in cases 36, 38 and
                        // 39, each of which needs the scoped LocationService.
                        return new DirectionsLauncher((PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get(), (PopupController) AppComponentImpl.getPopupController(componentImpl).get(), (NavigationLauncher) AppComponentImpl.getNavigationLauncher(componentImpl).get(), (YandexMapsLauncher) AppComponentImpl.getYandexMapsLauncher(componentImpl).get(), (RouteLauncher) AppComponentImpl.getRouteLauncher(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get());
                    case 36:
                        return new NavigationLauncher(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(componentImpl)), (LocationService) AppComponentImpl.getLocationService(componentImpl).get(), (PopupController) AppComponentImpl.getPopupController(componentImpl).get(), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get());
                    case 37:
                        // Builds a new GpsGeofenceDelegate and a new LocationRepository. The
                        // delegate fetches playbackController, the geofence chain and route
                        // selection, so the first LocationService get() creates those scoped
                        // objects as well.
                        return new LocationService(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(componentImpl)), AppComponentImpl.getGpsGeofenceDelegate(componentImpl), AppComponentImpl.getLocationRepository(componentImpl));
                    case 38:
                        return new YandexMapsLauncher(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(componentImpl)), (LocationService) AppComponentImpl.getLocationService(componentImpl).get(), (PopupController) AppComponentImpl.getPopupController(componentImpl).get(), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get());
                    case 39:
                        return new RouteLauncher(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(componentImpl)), (LocationService) AppComponentImpl.getLocationService(componentImpl).get(), (PopupController) AppComponentImpl.getPopupController(componentImpl).get(), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get());
                    case 40:
                        return new PlaceIdStore((PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get());
                    case 41:
                        return new EmailComposer((PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get());
                    case 42:
                        // offlineMapService (case 43) comes from
                        // OfflineMapServiceProvider.provideOfflineMapService and is cast here to the
                        // offline map service type. Whatever that method returns must be
                        // assignable to it, or building OfflineMapInitializer throws
                        // ClassCastException.
                        return new OfflineMapInitializer((PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (NetworkChecker) AppComponentImpl.getNetworkChecker(componentImpl).get(), (PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get(), (PopupController) AppComponentImpl.getPopupController(componentImpl).get(), (GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), (MapboxOfflineMapService) AppComponentImpl.getOfflineMapService(componentImpl).get());
                    case 43:
                        // Receives only the application context; the DoubleCheck on
                        // offlineMapService keeps one result per component.
                        return OfflineMapServiceProvider.provideOfflineMapService(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(componentImpl)));
                    case 44:
                        return new StatusLabelProvider((LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get());
                    case 45:
                        // Gets its own new FileStorage and the scoped AnalyticsService; consumers
                        // receive it through the DoubleCheck-wrapped mediaAudioPlayer, never
                        // through the raw provider.
                        return new MediaAudioPlayer(AppComponentImpl.getFileStorage(componentImpl), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get());
                    default:
                        // Reached only when a SwitchingProvider was built with an id outside 0 to
                        // 45; the id becomes the error's message.
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Per-service component. It reads every binding through the app component's accessors, so
     * services receive the same scoped objects as the rest of the app.
     */
    private static final class ServiceComponentImpl extends ServiceComponent
    {
        private final ServiceComponentImpl self;
        private final AppComponentImpl appComponentImpl;

        private ServiceComponentImpl(AppComponentImpl appComponent, Service service)
        {
            this.self = this;
            this.appComponentImpl = appComponent;
        }

        /**
         * Each injector call sets one member on the service. The remote data manager comes from
         * syncRemoteDataManager, the app.guide type, and NotificationHelper is built new for every
         * injection, so two injected services never share one.
         */
        private BackgroundDownloadService injectDownloadService(BackgroundDownloadService backgroundDownloadService)
        {
            DownloadServiceInjector.injectRemoteDataManager(backgroundDownloadService, (RemoteDataManager) AppComponentImpl.getSyncRemoteDataManager(appComponentImpl).get());
            DownloadServiceInjector.injectPreferencesViewModel(backgroundDownloadService, (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(appComponentImpl).get());
            DownloadServiceInjector.injectNotificationHelper(backgroundDownloadService, createNotificationHelper());
            DownloadServiceInjector.injectLocalizedResources(backgroundDownloadService, (LocalizedResources) AppComponentImpl.getLocalizedResources(appComponentImpl).get());
            DownloadServiceInjector.injectGuideRepository(backgroundDownloadService, (GuideRepository) AppComponentImpl.getGuideRepository(appComponentImpl).get());
            DownloadServiceInjector.injectStatusLabelProvider(backgroundDownloadService, (StatusLabelProvider) AppComponentImpl.getStatusLabelProvider(appComponentImpl).get());
            // The dispatcher is cast to DownloadContext, the same cast PlaybackController's case
            // and several view models use, so all of them talk to one BackgroundDispatcher.
            DownloadServiceInjector.injectDownloadContext(backgroundDownloadService, (DownloadContext) AppComponentImpl.getBackgroundDispatcher(appComponentImpl).get());
            DownloadServiceInjector.injectAnalyticsService(backgroundDownloadService, (AnalyticsService) AppComponentImpl.getAnalyticsService(appComponentImpl).get());
            // DeviceInfo is fetched last; if it does not exist yet, its first get() also builds
            // the settings launcher (id 8) it depends on.
            DownloadServiceInjector.injectDeviceInfo(backgroundDownloadService, (DeviceInfo) AppComponentImpl.getDeviceInfo(appComponentImpl).get());
            return backgroundDownloadService;
        }

        /**
         * MediaAudioPlayer is injected under the AudioPlayer type and PlaybackController under
         * BackgroundManager; both casts are checked at run time. Fetching LocationService here may
         * be its first get(), which also builds a GpsGeofenceDelegate and a LocationRepository.
         */
        private BackgroundService injectBackgroundService(BackgroundService backgroundService)
        {
            BackgroundServiceInjector.injectBackgroundServiceContext(backgroundService, (BackgroundServiceContext) AppComponentImpl.getBackgroundServiceContext(appComponentImpl).get());
            BackgroundServiceInjector.injectAudioPlayer(backgroundService, (AudioPlayer) AppComponentImpl.getMediaAudioPlayer(appComponentImpl).get());
            BackgroundServiceInjector.injectGuideRepository(backgroundService, (GuideRepository) AppComponentImpl.getGuideRepository(appComponentImpl).get());
            BackgroundServiceInjector.injectBackgroundManager(backgroundService, (BackgroundManager) AppComponentImpl.getPlaybackController(appComponentImpl).get());
            BackgroundServiceInjector.injectLocalizedResources(backgroundService, (LocalizedResources) AppComponentImpl.getLocalizedResources(appComponentImpl).get());
            BackgroundServiceInjector.injectLocationService(backgroundService, (LocationService) AppComponentImpl.getLocationService(appComponentImpl).get());
            BackgroundServiceInjector.injectPreferencesViewModel(backgroundService, (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(appComponentImpl).get());
            BackgroundServiceInjector.injectAnalyticsService(backgroundService, (AnalyticsService) AppComponentImpl.getAnalyticsService(appComponentImpl).get());
            BackgroundServiceInjector.injectDeviceInfo(backgroundService, (DeviceInfo) AppComponentImpl.getDeviceInfo(appComponentImpl).get());
            return backgroundService;
        }

        /**
         * Unscoped: each call builds a NotificationHelper around the application context, and only
         * injectDownloadService calls it.
         */
        private NotificationHelper createNotificationHelper()
        {
            return new NotificationHelper(ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(appComponentImpl)));
        }

        @Override
        public void inject(BackgroundDownloadService backgroundDownloadService)
        {
            // Injection happens once per call; calling it again on the same service builds a
            // second NotificationHelper and resets the members to the scoped objects.
            injectDownloadService(backgroundDownloadService);
        }

        @Override
        public void inject(BackgroundService backgroundService)
        {
            injectBackgroundService(backgroundService);
        }
    }

    /**
     * Component for Hilt's activity-retained scope. It keeps the app component and one retained
     * lifecycle object, and builds activity components that share both.
     */
    private static final class ActivityRetainedComponentImpl extends ActivityRetainedComponent
    {
        /**
         * Scoped per retained component: repeated getActivityRetainedLifecycle calls on one
         * instance return the same object, while a new retained component gets its own.
         */
        private Provider activityRetainedLifecycle;
        private final ActivityRetainedComponentImpl self;
        private final AppComponentImpl appComponentImpl;

        private ActivityRetainedComponentImpl(AppComponentImpl appComponent, SavedStateHandleHolder savedStateHandleHolder)
        {
            this.self = this;
            this.appComponentImpl = appComponent;
            initialize(savedStateHandleHolder);
        }

        private void initialize(SavedStateHandleHolder savedStateHandleHolder)
        {
            // Wrapped in DoubleCheck, so the lifecycle factory is called at most once for this
            // retained component.
            this.activityRetainedLifecycle = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, self, 0));
        }

        @Override
        public ActivityComponentBuilder activityComponentBuilder()
        {
            // A new builder per call; it carries both the app component and this retained
            // component down to each activity component it builds.
            return new ActivityComponentBuilderImpl(appComponentImpl, self);
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle()
        {
            // The first call builds the lifecycle through case 0; later calls return that object
            // cast to ActivityRetainedLifecycle.
            return (ActivityRetainedLifecycle) activityRetainedLifecycle.get();
        }

        private static final class SwitchingProvider implements Provider
        {
            private final AppComponentImpl appComponentImpl;
            private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
            private final int id;

            SwitchingProvider(AppComponentImpl appComponent, ActivityRetainedComponentImpl activityRetainedComponent, int id)
            {
                this.appComponentImpl = appComponent;
                this.activityRetainedComponentImpl = activityRetainedComponent;
                this.id = id;
            }

            @Override
            public Object get()
            {
                // Only id 0 exists in this scope; any other id throws AssertionError with the id
                // as message.
                if (id != 0) {
                    throw new AssertionError(id);
                }
                return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
            }
        }
    }

    /**
     * Component made for one view model request. It keeps the SavedStateHandle passed to its
     * builder, and each view model built through it that asks for a handle receives that one.
     */
    private static final class ViewModelComponentImpl extends ViewModelComponent
    {
        /**
         * These providers are not wrapped in DoubleCheck: each get() constructs a new view model
         * from the current scoped app objects.
         */
        private Provider mainViewModel;
        private Provider audioPlayerViewModel;
        private Provider guideLoader;
        private Provider homeViewModel;
        private Provider homeListViewModel;
        private Provider tourViewModel;
        private Provider downloadViewModel;
        private Provider routeMapFilterViewModel;
        private Provider homeMapFilterViewModel;
        private Provider mapScreenViewModel;
        private Provider routeMapViewModel;
        private Provider settingsViewModel;
        private Provider paidRouteDetailsViewModel;
        private Provider onboardingViewModel;
        private Provider placeViewModel;
        private Provider guidePlacesViewModel;
        private Provider routePlacesViewModel;
        private Provider batteryViewModel;
        private Provider navigatorViewModel;
        private Provider routeScreenViewModel;
        private Provider routesViewModel;
        private Provider subGuideViewModel;
        private final ViewModelComponentImpl self;
        private final AppComponentImpl componentImpl;
        private final ActivityRetainedComponentImpl activityRetainedComponent;
        private final SavedStateHandle savedStateHandle;

        private ViewModelComponentImpl(AppComponentImpl component, ActivityRetainedComponentImpl activityRetainedComponent, SavedStateHandle savedStateHandle, ViewModelLifecycle viewModelLifecycle)
        {
            this.self = this;
            this.componentImpl = component;
            this.activityRetainedComponent = activityRetainedComponent;
            // Read by the nested SwitchingProvider through getSavedStateHandle whenever a view
            // model constructor takes a handle.
            this.savedStateHandle = savedStateHandle;
            initialize(savedStateHandle, viewModelLifecycle);
        }

        /**
         * Returns the handle stored at construction, never a new one, so all view models built
         * from this component share it.
         */
        static SavedStateHandle getSavedStateHandle(ViewModelComponentImpl instance)
        {
            return instance.savedStateHandle;
        }

        /**
         * Ids 0 to 21 must line up with the cases in SwitchingProvider.get(); the lifecycle
         * argument is accepted but no provider reads it.
         */
        private void initialize(SavedStateHandle savedStateHandleParam, ViewModelLifecycle viewModelLifecycle)
        {
            this.mainViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 0);
            this.audioPlayerViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 1);
            this.guideLoader = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 2);
            this.homeViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 3);
            this.homeListViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 4);
            this.tourViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 5);
            this.downloadViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 6);
            this.routeMapFilterViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 7);
            this.homeMapFilterViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 8);
            this.mapScreenViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 9);
            this.routeMapViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 10);
            this.settingsViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 11);
            this.paidRouteDetailsViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 12);
            this.onboardingViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 13);
            this.placeViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 14);
            this.guidePlacesViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 15);
            this.routePlacesViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 16);
            this.batteryViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 17);
            this.navigatorViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 18);
            this.routeScreenViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 19);
            this.routesViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 20);
            this.subGuideViewModel = new SwitchingProvider(componentImpl, activityRetainedComponent, self, 21);
        }

        @Override
        public Map getHiltViewModelMap()
        {
            // Maps each key string to its provider. LazyClassKeyMap matches a lookup Class by its
            // name, so each key must equal the full class name of the view model its provider
            // builds. ImmutableMap.Builder.build() throws IllegalArgumentException on a repeated
            // key, so a duplicated constant fails on the first call; there are 22 entries, one per
            // id 0 to 21.
            return LazyClassKeyMap.of(ImmutableMap.<String, Object>builderWithExpectedSize(22).put(ViewModelKeys.MAIN, mainViewModel).put(ViewModelKeys.AUDIO_PLAYER, audioPlayerViewModel).put(ViewModelKeys.GUIDE_LOADER, guideLoader).put(ViewModelKeys.HOME, homeViewModel).put(ViewModelKeys.HOME_LIST, homeListViewModel).put(ViewModelKeys.TOUR, tourViewModel).put(ViewModelKeys.DOWNLOAD, downloadViewModel).put(ViewModelKeys.ROUTE_MAP_FILTER, routeMapFilterViewModel).put(ViewModelKeys.HOME_MAP_FILTER, homeMapFilterViewModel).put(ViewModelKeys.MAP_SCREEN, mapScreenViewModel).put(ViewModelKeys.ROUTE_MAP, routeMapViewModel).put(ViewModelKeys.SETTINGS, settingsViewModel).put(ViewModelKeys.PAID_ROUTE_DETAILS, paidRouteDetailsViewModel).put(ViewModelKeys.ONBOARDING, onboardingViewModel).put(ViewModelKeys.PLACE, placeViewModel).put(ViewModelKeys.GUIDE_PLACES, guidePlacesViewModel).put(ViewModelKeys.ROUTE_PLACES, routePlacesViewModel).put(ViewModelKeys.BATTERY, batteryViewModel).put(ViewModelKeys.NAVIGATOR, navigatorViewModel).put(ViewModelKeys.ROUTE_SCREEN, routeScreenViewModel).put(ViewModelKeys.ROUTES, routesViewModel).put(ViewModelKeys.SUB_GUIDE, subGuideViewModel).build());
        }

        @Override
        public Map getHiltViewModelAssistedMap()
        {
            // No view model here uses assisted injection, so the assisted map is always empty.
            return ImmutableMap.of();
        }

        /**
         * Creates the view model selected by its id.
         */
        private static final class SwitchingProvider implements Provider
        {
            private final AppComponentImpl componentImpl;
            private final ActivityRetainedComponentImpl activityRetainedComponent;
            private final ViewModelComponentImpl viewModelComponent;
            private final int switchingId;

            SwitchingProvider(AppComponentImpl component, ActivityRetainedComponentImpl activityRetained, ViewModelComponentImpl view, int id)
            {
                this.componentImpl = component;
                this.activityRetainedComponent = activityRetained;
                this.viewModelComponent = view;
                this.switchingId = id;
            }

            @Override
            public Object get()
            {
                // Ids follow the order initialize assigns them. Every case builds a new view model
                // from the scoped app providers, plus, for some, this component's SavedStateHandle
                // and fresh FileStorage or LocationRepository instances.
                switch (this.switchingId) {
                    case 0:
                        // Twelve arguments. GuideSync (id 11) needs PlaybackController (id 12), so
                        // the first MainViewModel builds the whole playback graph along with
                        // DeviceInfo and the permission manager.
                        return new app.main.MainViewModel((PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get(), (NavigationController) AppComponentImpl.getNavigationController(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (DeviceInfo) AppComponentImpl.getDeviceInfo(componentImpl).get(), (VoiceCatalog) AppComponentImpl.getVoiceCatalog(componentImpl).get(), (SolidIconMap) AppComponentImpl.getSolidIconMap(componentImpl).get(), (GuideSync) AppComponentImpl.getGuideSync(componentImpl).get(), (LocationPermissionManager) AppComponentImpl.getLocationPermissionManager(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get(), (PopupController) AppComponentImpl.getPopupController(componentImpl).get(), ApplicationContextModule_ProvideContextFactory.provideContext(AppComponentImpl.getAppModule(componentImpl)), (PreferenceHelper) AppComponentImpl.getPreferenceHelper(componentImpl).get());
                    case 1:
                        // Gets its own new FileStorage; the playback controller is cast to
                        // BackgroundManager as in the other cases.
                        return new dradezo.AudioPlayerViewModel((BackgroundServiceContext) AppComponentImpl.getBackgroundServiceContext(componentImpl).get(), (BackgroundManager) AppComponentImpl.getPlaybackController(componentImpl).get(), AppComponentImpl.getFileStorage(componentImpl), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get(), (GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), (PopupController) AppComponentImpl.getPopupController(componentImpl).get(), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get());
                    case 2:
                        return new app.download.ui.GuideLoader((LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get(), AppComponentImpl.getFileStorage(componentImpl), (BackgroundManager) AppComponentImpl.getPlaybackController(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (VoiceCatalog) AppComponentImpl.getVoiceCatalog(componentImpl).get(), (DownloadContext) AppComponentImpl.getBackgroundDispatcher(componentImpl).get(), (GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), (NetworkChecker) AppComponentImpl.getNetworkChecker(componentImpl).get(), (PopupController) AppComponentImpl.getPopupController(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get(), (DeviceInfo) AppComponentImpl.getDeviceInfo(componentImpl).get());
                    case 3:
                        // Takes the app.guide RemoteDataManager from syncRemoteDataManager, the
                        // rate dialog manager, the item loader and this component's
                        // SavedStateHandle in twelfth position.
                        return new app.home.HomeViewModel((ShowOnMapContext) AppComponentImpl.getShowOnMapContext(componentImpl).get(), (NavigationController) AppComponentImpl.getNavigationController(componentImpl).get(), (BackgroundServiceContext) AppComponentImpl.getBackgroundServiceContext(componentImpl).get(), (RateDialogManager) AppComponentImpl.getRateDialogManager(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get(), (AdManager) AppComponentImpl.getAdManager(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get(), (PopupController) AppComponentImpl.getPopupController(componentImpl).get(), (RemoteDataManager) AppComponentImpl.getSyncRemoteDataManager(componentImpl).get(), ViewModelComponentImpl.getSavedStateHandle(this.viewModelComponent), (ItemLoader) AppComponentImpl.getItemLoader(componentImpl).get());
                    case 4:
                        // The smallest view model here besides NavigatorViewModel: just the scoped
                        // GuideRepository and a new FileStorage.
                        return new app.home.list.HomeListViewModel((GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), AppComponentImpl.getFileStorage(componentImpl));
                    case 5:
                        // Twenty-one arguments in a fixed order; it is the only view model that
                        // receives a new LocationRepository, distinct from the one held by the
                        // permission manager it also receives.
                        return new app.partner.TourViewModel(ViewModelComponentImpl.getSavedStateHandle(this.viewModelComponent), (GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), AppComponentImpl.getFileStorage(componentImpl), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get(), (NetworkChecker) AppComponentImpl.getNetworkChecker(componentImpl).get(), (AdManager) AppComponentImpl.getAdManager(componentImpl).get(), (BackgroundManager) AppComponentImpl.getPlaybackController(componentImpl).get(), (BackgroundServiceContext) AppComponentImpl.getBackgroundServiceContext(componentImpl).get(), (ShowOnMapContext) AppComponentImpl.getShowOnMapContext(componentImpl).get(), (PopupController) AppComponentImpl.getPopupController(componentImpl).get(), (DownloadContext) AppComponentImpl.getBackgroundDispatcher(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (VoiceCatalog) AppComponentImpl.getVoiceCatalog(componentImpl).get(), (LocationPermissionManager) AppComponentImpl.getLocationPermissionManager(componentImpl).get(), AppComponentImpl.getLocationRepository(componentImpl), (DeviceInfo) AppComponentImpl.getDeviceInfo(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get(), (RouteSelection) AppComponentImpl.getRouteSelection(componentImpl).get(), (ItemRepository) AppComponentImpl.getItemRepository(componentImpl).get(), (NavigationController) AppComponentImpl.getNavigationController(componentImpl).get(), (ItemLoader) AppComponentImpl.getItemLoader(componentImpl).get());
                    case 6:
                        return new app.download2.DownloadViewModel((LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (DownloadContext) AppComponentImpl.getBackgroundDispatcher(componentImpl).get(), (PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get(), (PopupController) AppComponentImpl.getPopupController(componentImpl).get());
                    case 7:
                        return new app.ui.filter.RouteMapFilterViewModel((PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get(), (NavigationController) AppComponentImpl.getNavigationController(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get());
                    case 8:
                        return new app.homemap.filter.HomeMapFilterViewModel((NavigationController) AppComponentImpl.getNavigationController(componentImpl).get(), (GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (SolidIconMap) AppComponentImpl.getSolidIconMap(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get());
                    case 9:
                        // Takes the same dependencies as case 10 but in another order: here the
                        // handle comes sixth and PlaceIdStore precedes RouteSelection, while
                        // RouteMapViewModel wants the handle first and RouteSelection before
                        // PlaceIdStore. Copy arguments between the two with care.
                        return new app.map.player.MapScreenViewModel((GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), (LocationPermissionManager) AppComponentImpl.getLocationPermissionManager(componentImpl).get(), AppComponentImpl.getFileStorage(componentImpl), (BackgroundManager) AppComponentImpl.getPlaybackController(componentImpl).get(), (PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get(), ViewModelComponentImpl.getSavedStateHandle(this.viewModelComponent), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (NavigationController) AppComponentImpl.getNavigationController(componentImpl).get(), (BackgroundServiceContext) AppComponentImpl.getBackgroundServiceContext(componentImpl).get(), (ShowOnMapContext) AppComponentImpl.getShowOnMapContext(componentImpl).get(), (PlaceLookup) AppComponentImpl.getPlaceLookup(componentImpl).get(), (RouteCatalog) AppComponentImpl.getRouteCatalog(componentImpl).get(), (DirectionsLauncher) AppComponentImpl.getDirectionsLauncher(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get(), (PlaceIdStore) AppComponentImpl.getPlaceIdStore(componentImpl).get(), (RouteSelection) AppComponentImpl.getRouteSelection(componentImpl).get(), (PreferenceHelper) AppComponentImpl.getPreferenceHelper(componentImpl).get());
                    case 10:
                        // Requesting DirectionsLauncher here builds the location stack on first
                        // use, as traced above id 37 in initialize.
                        return new app.map.audio.RouteMapViewModel(ViewModelComponentImpl.getSavedStateHandle(this.viewModelComponent), (GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), (LocationPermissionManager) AppComponentImpl.getLocationPermissionManager(componentImpl).get(), AppComponentImpl.getFileStorage(componentImpl), (BackgroundManager) AppComponentImpl.getPlaybackController(componentImpl).get(), (PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (NavigationController) AppComponentImpl.getNavigationController(componentImpl).get(), (BackgroundServiceContext) AppComponentImpl.getBackgroundServiceContext(componentImpl).get(), (ShowOnMapContext) AppComponentImpl.getShowOnMapContext(componentImpl).get(), (PlaceLookup) AppComponentImpl.getPlaceLookup(componentImpl).get(), (RouteCatalog) AppComponentImpl.getRouteCatalog(componentImpl).get(), (DirectionsLauncher) AppComponentImpl.getDirectionsLauncher(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get(), (RouteSelection) AppComponentImpl.getRouteSelection(componentImpl).get(), (PlaceIdStore) AppComponentImpl.getPlaceIdStore(componentImpl).get(), (PreferenceHelper) AppComponentImpl.getPreferenceHelper(componentImpl).get());
                    case 11:
                        // OfflineMapInitializer (id 42) needs the offline map service (id 43), so
                        // opening settings the first time builds that service if no one has yet.
                        return new app.settings.SettingsViewModel((NavigationController) AppComponentImpl.getNavigationController(componentImpl).get(), (PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get(), (DeviceInfo) AppComponentImpl.getDeviceInfo(componentImpl).get(), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get(), (EmailComposer) AppComponentImpl.getEmailComposer(componentImpl).get(), (RateDialogManager) AppComponentImpl.getRateDialogManager(componentImpl).get(), (OfflineMapInitializer) AppComponentImpl.getOfflineMapInitializer(componentImpl).get(), (PopupController) AppComponentImpl.getPopupController(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get(), (PreferenceHelper) AppComponentImpl.getPreferenceHelper(componentImpl).get());
                    case 12:
                        return new app.details.PaidRouteDetailsViewModel(ViewModelComponentImpl.getSavedStateHandle(this.viewModelComponent), AppComponentImpl.getFileStorage(componentImpl), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get(), (ItemRepository) AppComponentImpl.getItemRepository(componentImpl).get(), (DeviceInfo) AppComponentImpl.getDeviceInfo(componentImpl).get(), (NavigationController) AppComponentImpl.getNavigationController(componentImpl).get(), (NetworkChecker) AppComponentImpl.getNetworkChecker(componentImpl).get());
                    case 13:
                        return new app.download2.OnboardingViewModel((PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get());
                    case 14:
                        // Twelve arguments, including the handle first, a new FileStorage,
                        // DirectionsLauncher and the shared ItemLoader.
                        return new app.place.PlaceViewModel(ViewModelComponentImpl.getSavedStateHandle(this.viewModelComponent), AppComponentImpl.getFileStorage(componentImpl), (ShowOnMapContext) AppComponentImpl.getShowOnMapContext(componentImpl).get(), (RouteCatalog) AppComponentImpl.getRouteCatalog(componentImpl).get(), (PlaceLookup) AppComponentImpl.getPlaceLookup(componentImpl).get(), (DirectionsLauncher) AppComponentImpl.getDirectionsLauncher(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get(), (ItemRepository) AppComponentImpl.getItemRepository(componentImpl).get(), (NavigationController) AppComponentImpl.getNavigationController(componentImpl).get(), (PlaceIdStore) AppComponentImpl.getPlaceIdStore(componentImpl).get(), (ItemLoader) AppComponentImpl.getItemLoader(componentImpl).get());
                    case 15:
                        return new app.guide.places.GuidePlacesViewModel((GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), AppComponentImpl.getFileStorage(componentImpl), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get(), (LocationService) AppComponentImpl.getLocationService(componentImpl).get(), (NavigationController) AppComponentImpl.getNavigationController(componentImpl).get(), (RouteCatalog) AppComponentImpl.getRouteCatalog(componentImpl).get(), (PlaceLookup) AppComponentImpl.getPlaceLookup(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (LocationPermissionManager) AppComponentImpl.getLocationPermissionManager(componentImpl).get(), (PlaceIdStore) AppComponentImpl.getPlaceIdStore(componentImpl).get(), ViewModelComponentImpl.getSavedStateHandle(this.viewModelComponent));
                    case 16:
                        // Takes LocationService and the dispatcher as DownloadContext; the handle
                        // sits sixth.
                        return new app.guide2.RoutePlacesViewModel((GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), AppComponentImpl.getFileStorage(componentImpl), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get(), (LocationService) AppComponentImpl.getLocationService(componentImpl).get(), (NavigationController) AppComponentImpl.getNavigationController(componentImpl).get(), ViewModelComponentImpl.getSavedStateHandle(this.viewModelComponent), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (RouteCatalog) AppComponentImpl.getRouteCatalog(componentImpl).get(), (PlaceLookup) AppComponentImpl.getPlaceLookup(componentImpl).get(), (DownloadContext) AppComponentImpl.getBackgroundDispatcher(componentImpl).get(), (LocationPermissionManager) AppComponentImpl.getLocationPermissionManager(componentImpl).get());
                    case 17:
                        return new app.batteryoptimization.BatteryViewModel((PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get(), (DeviceInfo) AppComponentImpl.getDeviceInfo(componentImpl).get(), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get());
                    case 18:
                        // Depends only on the shared NavigationController, so it sees the same
                        // navigation state as every other view model.
                        return new map.NavigatorViewModel((NavigationController) AppComponentImpl.getNavigationController(componentImpl).get());
                    case 19:
                        return new app.search.RouteScreenViewModel((ShowOnMapContext) AppComponentImpl.getShowOnMapContext(componentImpl).get(), (GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), (NavigationController) AppComponentImpl.getNavigationController(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (BackgroundServiceContext) AppComponentImpl.getBackgroundServiceContext(componentImpl).get(), (BackgroundManager) AppComponentImpl.getPlaybackController(componentImpl).get(), (PrefsRepository) AppComponentImpl.getPrefsRepository(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get(), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get(), ViewModelComponentImpl.getSavedStateHandle(this.viewModelComponent));
                    case 20:
                        return new app.bridevia.RoutesViewModel((GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), (LocalizedResources) AppComponentImpl.getLocalizedResources(componentImpl).get(), AppComponentImpl.getFileStorage(componentImpl), (NavigationController) AppComponentImpl.getNavigationController(componentImpl).get(), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (DownloadContext) AppComponentImpl.getBackgroundDispatcher(componentImpl).get(), (RouteCatalog) AppComponentImpl.getRouteCatalog(componentImpl).get(), (ItemRepository) AppComponentImpl.getItemRepository(componentImpl).get(), (DeviceInfo) AppComponentImpl.getDeviceInfo(componentImpl).get(), (NetworkChecker) AppComponentImpl.getNetworkChecker(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get(), ViewModelComponentImpl.getSavedStateHandle(this.viewModelComponent));
                    case 21:
                        // Takes the handle first, a new FileStorage and the dispatcher cast to
                        // DownloadContext.
                        return new app.guide.ui.SubGuideViewModel(ViewModelComponentImpl.getSavedStateHandle(this.viewModelComponent), (GuideRepository) AppComponentImpl.getGuideRepository(componentImpl).get(), AppComponentImpl.getFileStorage(componentImpl), (PreferencesViewModel) AppComponentImpl.getPreferencesViewModel(componentImpl).get(), (NavigationController) AppComponentImpl.getNavigationController(componentImpl).get(), (DownloadContext) AppComponentImpl.getBackgroundDispatcher(componentImpl).get(), (AnalyticsService) AppComponentImpl.getAnalyticsService(componentImpl).get());
                    default:
                        // Reached only for an id outside 0 to 21; the id becomes the error's
                        // message.
                        throw new AssertionError(switchingId);
                }
            }
        }

        /**
         * Class-name keys of the view models, resolved lazily to classes.
         */
        private abstract static class ViewModelKeys
        {
            /**
             * These strings must stay identical to ViewModelKeys in ActivityComponentImpl. The two
             * tables are kept separately, so changing one alone breaks the match between the key
             * set and the provider map.
             */
            static String AUDIO_PLAYER = "dradezo.AudioPlayerViewModel";
            static String BATTERY = "app.batteryoptimization.BatteryViewModel";
            static String DOWNLOAD = "app.download2.DownloadViewModel";
            static String ROUTE_PLACES = "app.guide2.RoutePlacesViewModel";
            static String GUIDE_LOADER = "app.download.ui.GuideLoader";
            static String GUIDE_PLACES = "app.guide.places.GuidePlacesViewModel";
            static String SUB_GUIDE = "app.guide.ui.SubGuideViewModel";
            static String HOME = "app.home.HomeViewModel";
            static String HOME_MAP_FILTER = "app.homemap.filter.HomeMapFilterViewModel";
            static String MAIN = "app.main.MainViewModel";
            static String MAP_SCREEN = "app.map.player.MapScreenViewModel";
            /**
             * Two keys sit outside the app package, this one and AUDIO_PLAYER; each string must
             * still be the class's full name for the lookup by class to match.
             */
            static String NAVIGATOR = "map.NavigatorViewModel";
            static String ONBOARDING = "app.download2.OnboardingViewModel";
            static String PAID_ROUTE_DETAILS = "app.details.PaidRouteDetailsViewModel";
            static String PLACE = "app.place.PlaceViewModel";
            static String ROUTES = "app.bridevia.RoutesViewModel";
            static String ROUTE_MAP = "app.map.audio.RouteMapViewModel";
            static String ROUTE_MAP_FILTER = "app.ui.filter.RouteMapFilterViewModel";
            static String ROUTE_SCREEN = "app.search.RouteScreenViewModel";
            static String HOME_LIST = "app.home.list.HomeListViewModel";
            static String SETTINGS = "app.settings.SettingsViewModel";
            static String TOUR = "app.partner.TourViewModel";
        }
    }

    /**
     * Per-activity component. It supplies the view model key map and a builder for
     * ViewModelComponentImpl, and injects nothing into MainActivity.
     */
    private static final class ActivityComponentImpl extends ActivityComponent
    {
        private final ActivityComponentImpl self;
        private final AppComponentImpl componentImpl;
        private final ActivityRetainedComponentImpl activityRetainedComponent;

        private ActivityComponentImpl(AppComponentImpl component, ActivityRetainedComponentImpl activityRetained, Activity activityInstance)
        {
            this.self = this;
            this.componentImpl = component;
            this.activityRetainedComponent = activityRetained;
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory()
        {
            // Hilt's view model factory receives the key map and a new ViewModelComponentBuilderImpl.
            // It sets the builder's SavedStateHandle and lifecycle again for each view model it
            // creates, and builds a fresh ViewModelComponentImpl each time.
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelComponentBuilderImpl(componentImpl, activityRetainedComponent));
        }

        @Override
        public Map getViewModelKeys()
        {
            // Uses the same 22 key strings as getHiltViewModelMap, each paired with the value
            // returned by that view model's factory class create(). A repeated key would make
            // build() throw IllegalArgumentException, as in the provider map.
            return LazyClassKeyMap.of(ImmutableMap.<String, Object>builderWithExpectedSize(22).put(ViewModelKeys.MAIN, MainViewModelFactory.create()).put(ViewModelKeys.AUDIO_PLAYER, AudioPlayerViewModelFactory.create()).put(ViewModelKeys.GUIDE_LOADER, GuideLoaderFactory.create()).put(ViewModelKeys.HOME, HomeViewModelFactory.create()).put(ViewModelKeys.HOME_LIST, HomeListViewModelFactory.create()).put(ViewModelKeys.TOUR, TourViewModelFactory.create()).put(ViewModelKeys.DOWNLOAD, DownloadViewModelFactory.create()).put(ViewModelKeys.ROUTE_MAP_FILTER, RouteMapFilterViewModelFactory.create()).put(ViewModelKeys.HOME_MAP_FILTER, HomeMapFilterViewModelFactory.create()).put(ViewModelKeys.MAP_SCREEN, MapScreenViewModelFactory.create()).put(ViewModelKeys.ROUTE_MAP, RouteMapViewModelFactory.create()).put(ViewModelKeys.SETTINGS, SettingsViewModelFactory.create()).put(ViewModelKeys.PAID_ROUTE_DETAILS, PaidRouteDetailsViewModelFactory.create()).put(ViewModelKeys.ONBOARDING, OnboardingViewModelFactory.create()).put(ViewModelKeys.PLACE, PlaceViewModelFactory.create()).put(ViewModelKeys.GUIDE_PLACES, GuidePlacesViewModelFactory.create()).put(ViewModelKeys.ROUTE_PLACES, RoutePlacesViewModelFactory.create()).put(ViewModelKeys.BATTERY, BatteryViewModelFactory.create()).put(ViewModelKeys.NAVIGATOR, NavigatorViewModelFactory.create()).put(ViewModelKeys.ROUTE_SCREEN, RouteScreenViewModelFactory.create()).put(ViewModelKeys.ROUTES, RoutesViewModelFactory.create()).put(ViewModelKeys.SUB_GUIDE, SubGuideViewModelFactory.create()).build());
        }

        @Override
        public void injectMainActivity(MainActivity mainActivity)
        {
        }

        @Override
        public ViewModelComponentBuilder getViewModelComponentBuilder()
        {
            // A new builder per call; the caller must set both the SavedStateHandle and the
            // lifecycle before build().
            return new ViewModelComponentBuilderImpl(componentImpl, activityRetainedComponent);
        }

        /**
         * Class-name keys of the view models, resolved lazily to classes.
         */
        private abstract static class ViewModelKeys
        {
            /**
             * Mirrors ViewModelKeys in ViewModelComponentImpl; change both tables together.
             */
            static String AUDIO_PLAYER = "dradezo.AudioPlayerViewModel";
            static String BATTERY = "app.batteryoptimization.BatteryViewModel";
            static String DOWNLOAD = "app.download2.DownloadViewModel";
            static String ROUTE_PLACES = "app.guide2.RoutePlacesViewModel";
            static String GUIDE_LOADER = "app.download.ui.GuideLoader";
            static String GUIDE_PLACES = "app.guide.places.GuidePlacesViewModel";
            static String SUB_GUIDE = "app.guide.ui.SubGuideViewModel";
            static String HOME = "app.home.HomeViewModel";
            static String HOME_MAP_FILTER = "app.homemap.filter.HomeMapFilterViewModel";
            static String MAIN = "app.main.MainViewModel";
            static String MAP_SCREEN = "app.map.player.MapScreenViewModel";
            /**
             * Must match the NAVIGATOR string in the other table exactly, as for every key.
             */
            static String NAVIGATOR = "map.NavigatorViewModel";
            static String ONBOARDING = "app.download2.OnboardingViewModel";
            static String PAID_ROUTE_DETAILS = "app.details.PaidRouteDetailsViewModel";
            static String PLACE = "app.place.PlaceViewModel";
            static String ROUTES = "app.bridevia.RoutesViewModel";
            static String ROUTE_MAP = "app.map.audio.RouteMapViewModel";
            static String ROUTE_MAP_FILTER = "app.ui.filter.RouteMapFilterViewModel";
            static String ROUTE_SCREEN = "app.search.RouteScreenViewModel";
            static String HOME_LIST = "app.home.list.HomeListViewModel";
            static String SETTINGS = "app.settings.SettingsViewModel";
            static String TOUR = "app.partner.TourViewModel";
        }
    }

    /**
     * Builder for ServiceComponentImpl; service(...) must be called before build(), which
     * otherwise throws IllegalStateException naming Service.
     */
    private static final class ServiceComponentBuilderImpl implements ServiceComponentBuilder
    {
        /**
         * Null until service(...) runs; build() checks it.
         */
        private Service service;
        private final AppComponentImpl appComponentImpl;

        private ServiceComponentBuilderImpl(AppComponentImpl appComponent)
        {
            this.appComponentImpl = appComponent;
        }

        @Override
        public ServiceComponent build()
        {
            Preconditions.checkBuilderRequirement(service, Service.class);
            // Each build() makes a new ServiceComponentImpl, but all of them read the same app
            // component, so the objects injected into services are shared.
            return new ServiceComponentImpl(appComponentImpl, service);
        }

        @Override
        public ServiceComponentBuilderImpl service(Service service)
        {
            // checkNotNull throws NullPointerException on a null service; a later call replaces
            // the stored service.
            this.service = Preconditions.checkNotNull(service);
            return this;
        }
    }

    /**
     * Builds a ViewModelComponentImpl; a SavedStateHandle and a ViewModelLifecycle are both required.
     */
    private static final class ViewModelComponentBuilderImpl implements ViewModelComponentBuilder
    {
        /**
         * Both fields stay null until their setters run; build() rejects the builder while either
         * is missing.
         */
        private SavedStateHandle savedStateHandle;
        private ViewModelLifecycle viewModelLifecycle;
        private final AppComponentImpl componentImpl;
        private final ActivityRetainedComponentImpl activityRetainedComponent;

        private ViewModelComponentBuilderImpl(AppComponentImpl component, ActivityRetainedComponentImpl activityRetained)
        {
            this.componentImpl = component;
            this.activityRetainedComponent = activityRetained;
        }

        @Override
        public ViewModelComponent build()
        {
            // The handle is checked first, so when both are missing the IllegalStateException
            // names SavedStateHandle.
            Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
            // Every build() makes a new ViewModelComponentImpl; the handle and lifecycle set on
            // this builder go to that component.
            return new ViewModelComponentImpl(componentImpl, activityRetainedComponent, savedStateHandle, viewModelLifecycle);
        }

        @Override
        public ViewModelComponentBuilderImpl savedStateHandle(SavedStateHandle handle)
        {
            // checkNotNull throws NullPointerException on a null handle; calling again replaces
            // the earlier one.
            this.savedStateHandle = Preconditions.checkNotNull(handle);
            return this;
        }

        @Override
        public ViewModelComponentBuilderImpl viewModelLifecycle(ViewModelLifecycle lifecycle)
        {
            // checkNotNull throws NullPointerException on a null lifecycle; calling again replaces
            // the earlier one.
            this.viewModelLifecycle = Preconditions.checkNotNull(lifecycle);
            return this;
        }
    }

    /**
     * Builder for ActivityComponentImpl; it carries the app and retained components, and the
     * activity must be set before build().
     */
    private static final class ActivityComponentBuilderImpl implements ActivityComponentBuilder
    {
        private Activity activity;
        private final AppComponentImpl appComponentImpl;
        private final ActivityRetainedComponentImpl activityRetainedComponent;

        private ActivityComponentBuilderImpl(AppComponentImpl appComponent, ActivityRetainedComponentImpl activityRetained)
        {
            this.appComponentImpl = appComponent;
            this.activityRetainedComponent = activityRetained;
        }

        @Override
        public ActivityComponentBuilderImpl activity(Activity activity)
        {
            // checkNotNull throws NullPointerException on a null activity; a later call replaces
            // the stored activity.
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public ActivityComponent build()
        {
            // Throws IllegalStateException naming Activity when activity(...) was never called.
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ActivityComponentImpl(appComponentImpl, activityRetainedComponent, activity);
        }
    }

    /**
     * Builder for ActivityRetainedComponentImpl; it keeps the app component and needs a
     * SavedStateHandleHolder before build().
     */
    private static final class ActivityRetainedComponentBuilderImpl implements ActivityRetainedComponentBuilder
    {
        private SavedStateHandleHolder savedStateHandleHolder;
        private final AppComponentImpl appComponentImpl;

        private ActivityRetainedComponentBuilderImpl(AppComponentImpl appComponent)
        {
            this.appComponentImpl = appComponent;
        }

        @Override
        public ActivityRetainedComponent build()
        {
            // Throws IllegalStateException naming SavedStateHandleHolder when the holder was never
            // set.
            Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
            // Each build() makes a new retained component with its own lifecycle provider, while
            // the app component stays shared.
            return new ActivityRetainedComponentImpl(appComponentImpl, savedStateHandleHolder);
        }

        @Override
        public ActivityRetainedComponentBuilderImpl savedStateHandleHolder(SavedStateHandleHolder holder)
        {
            // checkNotNull throws NullPointerException on a null holder; calling again replaces
            // the earlier holder.
            this.savedStateHandleHolder = Preconditions.checkNotNull(holder);
            return this;
        }
    }
}
