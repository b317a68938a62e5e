/*
 * Application singleton that builds the app's shared services once in onCreate and hands them out
 * through getInstance and getters. Startup sets the static instance, logging and dependency
 * injection, then the device service manager with its storage, the activity tracker with a
 * foreground listener that starts the location service, fonts and a three-thread uploader. It then
 * reports how long the app sat since an activity was last destroyed. getSystemService hands out
 * the Navigator under its tag, and the crash reporter is built lazily behind a lock.
 */
package com.dornevia.falcon;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.dornevia.android.tracking.Tracker;
import com.dornevia.android.tracking.reporters.HockeyAppReporter;
import com.dornevia.android.util.log.AndroidLogger;
import com.dornevia.android.util.log.CountingLogger;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.analytics.AnalyticsEvent;
import com.dornevia.falcon.analytics.AnalyticsTracker;
import com.dornevia.falcon.feature.Navigator;
import com.dornevia.falcon.interactivepersonalization.injection.components.AppComponent;
import com.dornevia.falcon.location.FalconLocationService;
import com.dornevia.falcon.service.DeviceServiceManager;
import com.dornevia.falcon.service.hearigaids.HearingAidListeners;
import com.dornevia.falcon.service.hearigaids.ServiceLifecycle;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.storage.DataStorage;
import com.dornevia.falcon.service.storage.ServiceStorage;
import com.dornevia.falcon.settings.AppSettings;
import com.dornevia.falcon.storage.ProgramKeyStorage;
import com.dornevia.falcon.upload.azure.AzureUploader;
import com.dornevia.falcon.util.DemoDevices;
import com.dornevia.falcon.util.IconResourceMigrator;
import com.dornevia.falcon.util.LocaleHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerApplication;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class DorneviaApp extends DaggerApplication {

    private static final String TAG = DorneviaApp.class.getSimpleName();
    /**
     * Null until onCreate assigns it as its first step.
     */
    private static DorneviaApp instance;


    public static DorneviaApp getInstance() {
        return instance;
    }

    private static final Object lock = new Object();

    /**
     * Launches the location service every time the app comes to the foreground; going to
     * background does nothing.
     */
    private final ActivityTracker.ForegroundListener locationListener = new ActivityTracker.ForegroundListener() {
        @Override
        public void onForeground() {
            FalconLocationService.launch(getInstance().getApplicationContext());
        }

        @Override
        public void onBackground() {

        }
    };

    /**
     * Volatile so the double-checked read in getCrashReporter sees a fully built tracker from
     * another thread.
     */
    private volatile Tracker crashReporter;
    private ActivityTracker activityTracker;
    private DeviceServiceManager hearingAidService;
    private IconResourceMigrator connectionHandler;
    private final Navigator serviceProvider = Navigator.create();
    private AndroidInjector<DorneviaApp> injector;
    private boolean pending = false;
    private AzureUploader azureStorage;
    private AppSettings appSettings;
    private boolean active = false;
    private boolean locked = false;
    /**
     * When the service starts, a state listener is added; reaching ConnectedAndInitialized marks
     * the hearing aid connected in storage and migrates icons.
     */
    private final ServiceLifecycle hearingAidListener = new ServiceLifecycle() {
        @Override
        public void onStart() {
            hearingAidService.getDeviceConnection().addStateListener(new HearingAidListeners.StateListener() {
                @Override
                public void onConnectionFlowStateChanged(ConnectionState state) {
                    if (ConnectionState.ConnectedAndInitialized.equals(state)) {
                        DorneviaApp.getInstance().getStorage().setHaConnected(true);
                        connectionHandler.migrateIcons();
                    }
                }
            });
        }

        @Override
        public void onStop() {
        }
    };
    private boolean ready = false;

    public Activity getCurrentActivity() {
        return this.activityTracker.getCurrentActivity();
    }

    @Override
    public void onCreate() {
        // Assigned first because DataStorage and the listeners below reach the app through
        // getInstance.
        instance = this;
        initLogging();

        // DaggerApplication.onCreate asks applicationInjector for the injector, so it has to be
        // built before super.onCreate.
        injector = AppComponent.builder().injectApp(this);
        injector.inject(this);

        super.onCreate();
        DemoDevices demoDevices = new DemoDevices(this);
        DataStorage dataStorage = new DataStorage(DorneviaApp.getInstance());
        this.connectionHandler = new IconResourceMigrator(getApplicationContext(), dataStorage);
        this.appSettings = new ProgramKeyStorage(dataStorage);
        this.hearingAidService = new DeviceServiceManager
                .Builder(getApplicationContext())
                .withHearingAidListener(demoDevices)
                .withStorage(dataStorage)
                .build();
        // Storage and the state listener depend on this manager, so it must exist before
        // getStorage or the listener runs.
        this.hearingAidService.addListener(hearingAidListener);
        this.activityTracker = new ActivityTracker();
        this.activityTracker.addListener(locationListener);
        // Registered after the listener is added so even the first foreground start reaches it.
        registerActivityLifecycleCallbacks(activityTracker);
        initFonts();
        // Three worker threads shared by the uploader.
        ExecutorService executorService = Executors.newFixedThreadPool(3);
        this.azureStorage = new AzureUploader.Builder(getApplicationContext())
                .setStorageAccount("https", getString(R.string.azure_ip_account), getString(R.string.azure_ip_key))
                .setContainerName(getString(R.string.azure_ip_container))
                .setExecutor(executorService)
                .build();
        // A debuggable build (FLAG_DEBUGGABLE) shows the developer menu; a release build does not.
        this.ready = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Runs last because getStorage goes through hearingAidService.
        reportSessionTime();
    }

    @Override
    protected void attachBaseContext(Context base) {
        if ("dornevia".equalsIgnoreCase("screenshots")) {
            super.attachBaseContext(LocaleHelper.applyLocale(base));
            Log.d(TAG, "attachBaseContext " + LocaleHelper.describeLocale(getResources()));
        } else {
            super.attachBaseContext(base);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ("dornevia".equalsIgnoreCase("screenshots")) {
            LocaleHelper.applyLocale(this);
            Log.d(TAG, "onConfigurationChanged: " + newConfig.locale.getLanguage());
        }
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        return injector;
    }

    @Override
    public Object getSystemService(String name) {
        // isEmpty guards against a null name before comparing with the Navigator tag.
        if (!TextUtils.isEmpty(name) && name.equals(Navigator.TAG)) {
            return serviceProvider;
        }

        return super.getSystemService(name);
    }

    /**
     * Initialize logging logic. Called only once on application start.
     */
    private void initLogging() {
        // The Android logger receives messages from WARN upward; the counting logger receives them
        // too.
        LogDispatcher.addLogger(new AndroidLogger(Log.WARN));

        LogDispatcher.addLogger(new CountingLogger());
    }

    public ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public Tracker getCrashReporter() {
        // First check avoids the lock once built; the second, inside the lock, stops two threads
        // both creating a tracker.
        if (crashReporter == null) {
            synchronized (lock) {
                if (crashReporter == null) {
                    Tracker tracker = new AnalyticsTracker();
                    String hockeyAppId = getResources().getString(R.string.hockey_app_id);
                    HockeyAppReporter handler = new HockeyAppReporter(this, hockeyAppId);
                    tracker.addReporter(handler);
                    crashReporter = tracker;
                }
            }
        }
        return crashReporter;
    }

    public ServiceStorage getStorage() {
        // Throws NullPointerException if called before onCreate sets hearingAidService.
        return getHearingAidService().getStorage();
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public DeviceServiceManager getHearingAidService() {
        return hearingAidService;
    }

    /**
     * Calligraphy must be initialised before any font load
     */
    private void initFonts() {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/open_sans_regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Reports the time in seconds since the last activity was destroyed.
     */
    private void reportSessionTime() {
        if (getStorage() != null) {
            long activityDestroyedTimestamp = getStorage().getActivityDestroyedTimestamp();
            // A timestamp of 0 means nothing was recorded. Example: destroyed 90500 ms ago sends
            // 90 s.
            if (activityDestroyedTimestamp != 0) {
                AnalyticsEvent.inactiveApp((System.currentTimeMillis() - activityDestroyedTimestamp) / 1000L).send();
            }
        }
    }

    public boolean isDemoMode() {
        // Demo mode counts only while a device is connected.
        return hearingAidService.isDeviceConnected() && hearingAidService.getHaDeviceService().isDemoMode();
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public AzureUploader getAzureStorage() {
        return azureStorage;
    }

    public boolean isLocked() {
        return locked;
    }
}
