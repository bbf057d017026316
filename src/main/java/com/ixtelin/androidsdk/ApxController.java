/*
 * Central per-process singleton of the SDK, which builds the storage, config, ticker and tracker
 * objects and then routes the SDK's public calls to them. setContext must run first. Construction
 * creates the ticker and config objects. startBackgroundInit then finishes setup on its own
 * handler thread. On the enabled path it creates the monitoring objects and calls initSession,
 * which registers them on the PeriodicTicker. On the disabled path it stops the ticker and
 * disables ProxyController. Many track and set methods check the started flag, so calls made
 * before setup reaches the enabled path are dropped. Gestures, navigation and system events become
 * MetricSamples stored in the DataHandler under their time. Real-time messaging calls are handed
 * to the NotificationGateKeeper, HelperMessageController and HelperMessageDisplay held here.
 */
package com.ixtelin.androidsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixtelin.androidsdk.cloudservices.ApxRegistrationIntentService;
import com.ixtelin.androidsdk.config.ConfigManager;
import com.ixtelin.androidsdk.config2.ConfigCallback;
import com.ixtelin.androidsdk.config2.UIConfig;
import com.ixtelin.androidsdk.db.DataHandler;
import com.ixtelin.androidsdk.db.Observation;
import com.ixtelin.androidsdk.event.GestureEvent;
import com.ixtelin.androidsdk.event.SystemEvent;
import com.ixtelin.androidsdk.events.AttributeListener;
import com.ixtelin.androidsdk.events.HelperMessageController;
import com.ixtelin.androidsdk.events.HelperMessageDisplay;
import com.ixtelin.androidsdk.events.IdleObserver;
import com.ixtelin.androidsdk.events.NotificationGateKeeper;
import com.ixtelin.androidsdk.events.NotificationReceiver;
import com.ixtelin.androidsdk.events.ScreenInfo;
import com.ixtelin.androidsdk.events.SharedPrefStore;
import com.ixtelin.androidsdk.events.EventListener;
import com.ixtelin.androidsdk.exceptions.ExceptionReporter;
import com.ixtelin.androidsdk.gesture.AppFocusTracker;
import com.ixtelin.androidsdk.gesture.EventDispatcher;
import com.ixtelin.androidsdk.gesture.GestureTracker;
import com.ixtelin.androidsdk.gesture.ResponsivenessTracker;
import com.ixtelin.androidsdk.gesture.ResultListener;
import com.ixtelin.androidsdk.inappmessaging.layout.LayoutConfig;
import com.ixtelin.androidsdk.monitor.MonitoringController;
import com.ixtelin.androidsdk.g.monitors.DiskUsageMonitor;
import com.ixtelin.androidsdk.navigation.NavigationItem;
import com.ixtelin.androidsdk.packagedata.PackageInfoUploader;
import com.ixtelin.androidsdk.restart.SdkRestarter;
import com.ixtelin.androidsdk.scheduler.ObservationController;
import com.ixtelin.androidsdk.scheduler.TickDispatcher;
import com.ixtelin.androidsdk.scheduler.TickListener;
import com.ixtelin.androidsdk.observers.ObservationListener;
import com.ixtelin.androidsdk.session.Session;
import com.ixtelin.androidsdk.support.AppAndDeviceDetails;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.MetricSample;
import com.ixtelin.androidsdk.support.RuntimeUtils;
import com.ixtelin.androidsdk.threading.ThreadPoolManager;
import com.ixtelin.androidsdk.timing.Listener;
import com.ixtelin.androidsdk.timing.PeriodicTicker;
import com.ixtelin.androidsdk.user.UserInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per process, created lazily by getInstance or getInstanceWithDebug. The constructor
 * reads the static context for the process name, shared preferences and the DataHandler, so
 * setContext has to be called before either factory.
 */
public class ApxController {

    /**
     * Static, so it is shared by the singleton and read by getContext and by any code that calls
     * that method.
     */
    private static Context context = null;
    /**
     * Whichever factory runs first fixes the instance and its debugMode; a later
     * getInstanceWithDebug call returns that instance and ignores its argument.
     */
    private static ApxController instance;

    private HelperMessageController messageStore;
    private NotificationGateKeeper actionRegistry;
    private SharedPrefStore sharedPrefStore;
    private NotificationReceiver notificationReceiver;
    private HelperMessageDisplay inAppRenderer;

    private String processName;

    /**
     * Handed to ConfigManager at construction. A later reassignment, as in enableTracking, changes
     * what getDebugMode returns but not the value the ConfigManager already received.
     */
    private Boolean debugMode = true;

    private DataHandler eventStore = null;
    private ConfigManager appConfig = null;
    private MonitoringController monitoringController = null;
    private ObservationController observationController = null;
    private ResponsivenessTracker responsivenessTracker = null;
    private AppAndDeviceDetails deviceDetails = null;
    private TaskRegistry taskRegistry = null;
    private RuntimeUtils errorUtils = null;
    private EventDispatcher eventDispatcher = null;
    private AppFocusTracker appFocusTracker;
    private GestureTracker gestureTracker = null;
    private PackageInfoUploader packageInfoUploader = null;
    private SdkRestarter sdkRestarter = null;

    /**
     * LinkedBlockingQueue allows adds and removes from other threads while notifySubscribers
     * iterates, without ConcurrentModificationException.
     */
    private BlockingQueue<ObservationListener> eventSubscribers = null;
    /**
     * Listeners notified by saveEvent before the gesture is stored; same concurrency rules as
     * eventSubscribers.
     */
    private BlockingQueue<ResultListener> eventListeners = null;

    /**
     * Separate from scheduler: it holds the TickListeners of addTickListener and is started at the
     * beginning of background setup.
     */
    private TickDispatcher sdkListeners = new TickDispatcher();
    private ExceptionReporter exceptionReporter = new ExceptionReporter();
    /**
     * Drives every Listener registered with addListener at its given frequency; its tick count is
     * what getSessionTime reports.
     */
    private PeriodicTicker scheduler;
    private Session sessionManager = null;
    private UserInfo userInfo = null;
    private ActivityInfo activityInfo = null;

    /**
     * Written on the SDK handler thread and read from caller threads, hence volatile; set only on
     * the sdkEnabled path.
     */
    private volatile boolean started = false;
    /**
     * Holds the config tick interval once setup runs, and stays 0 until then. trackMessageOpened
     * multiplies the tick count by it.
     */
    private double timeOffset = 0;
    /**
     * Several readers copy this into a local before the null check, so the check and the later
     * call use the same object.
     */
    private volatile AppStateTracker sessionTracker = null;
    /**
     * Once enableRealTimeActions has run, it stays true, and startRealTimeActions does nothing
     * from then on.
     */
    private boolean realTimeEnabled;
    /**
     * May be set by getProcessName during construction, before ConfigManager receives it.
     */
    private boolean isSecondaryProcess = false;
    /**
     * Created by startBackgroundInit, or lazily by getMainHandler if that is called first.
     */
    private Handler mainHandler;
    /**
     * elapsedRealtime() / 1000 is long division, so the value is whole seconds, e.g. 12345 ms
     * gives 12.0.
     */
    double startTimeSec;


    private ApxController() {
        initComponents();
    }

    /**
     * @param debugMode {@link Boolean} value of debugMode
     */

    private ApxController(Boolean debugMode) {
        // Stored before initComponents, because the ConfigManager built there receives debugMode.
        this.debugMode = debugMode;
        initComponents();
    }

    private void initComponents() {

        // Must come first: it sets isSecondaryProcess, which the ConfigManager below reads, and
        // gives the name used by the preference store and DataHandler.
        processName = getProcessName();
        eventSubscribers = new LinkedBlockingQueue<>();
        eventListeners = new LinkedBlockingQueue<>();
        inAppRenderer = new HelperMessageDisplay();
        actionRegistry = new NotificationGateKeeper();
        messageStore = new HelperMessageController();
        notificationReceiver = new NotificationReceiver();
        sharedPrefStore = new SharedPrefStore(context, processName);
        eventStore = new DataHandler(context, processName);
        sdkRestarter = new SdkRestarter();
        packageInfoUploader = new PackageInfoUploader();
        sessionManager = new Session();
        deviceDetails = new AppAndDeviceDetails();
        appConfig = new ConfigManager(debugMode, isSecondaryProcess);
        // The interval is read here before appConfig.init runs in background setup, and the ticker
        // starts counting right away, before any listener is registered.
        scheduler = new PeriodicTicker(appConfig.getTickInterval());
        scheduler.start();
        gestureTracker = new GestureTracker(this);
        // Records the construction time in seconds on the elapsed-realtime clock, which keeps
        // counting through device sleep.
        startTimeSec = SystemClock.elapsedRealtime() / 1000;
    }

    /**
     * Package-level factory that lets the debug flag be chosen, but only when no instance exists
     * yet.
     */
    static ApxController getInstanceWithDebug(Boolean debugMode) {
        if (instance == null) {
            instance = new ApxController(debugMode);
        }
        return instance;
    }

    /**
     * Lazily creates the instance with debugMode left at its default of true; the check and the
     * creation are not synchronized.
     */
    public static ApxController getInstance() {
        if (instance == null) {
            instance = new ApxController();
        }
        return instance;
    }

    /**
     * Initializes the Ixtelin SDK
     */

    void startBackgroundInit() throws Exception {
        // The main-thread handler is created here on the calling thread, and the rest of setup is
        // posted to a new HandlerThread, so this method returns before setup has run.
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread thread = new HandlerThread("IxtelinSDKThread");
        thread.start();
        Handler ixtelinHandler = new Handler(thread.getLooper());
        ixtelinHandler.post(new Runnable() {
            @Override public void run() {

                try {
                    // User snapshot and appConfig.init run before any config getter below, because
                    // the sdkEnabled flag and the values read after it come from that init.
                    sdkListeners.start();
                    userInfo = eventStore.getEventSnapshot();
                    appConfig.init();

                    // Checked before the sdkEnabled branch, so real-time callbacks are registered
                    // even when the SDK turns out to be disabled.
                    if (appConfig.isRealTimeActionsEnabled()) {
                        notificationReceiver.registerCallbacks(context);
                    }

                    // Created before the sdkEnabled check, so once this runnable has run it exists
                    // on both paths; until then trackTouchEvent, trackGesture and addTouchEvent
                    // find it null.
                    eventDispatcher = new EventDispatcher();
                    if (appConfig.sdkEnabled) {

                        errorUtils = RuntimeUtils.getInstance();
                        // From here on, the started checks in the tracking methods pass.
                        started = true;
                        // The tick interval becomes the time offset that the session and the
                        // monitoring and observation controllers receive.
                        timeOffset = appConfig.getTickInterval();

                        exceptionReporter.setConfig(appConfig.getServicePaths());
                        inAppRenderer.initialize(context);
                        sessionManager.setTickTime(timeOffset);
                        sessionManager.setProcessName(processName);
                        sessionManager.setFirstSession(appConfig.isFirstSession());
                        sessionManager.setLaunchType(Session.LaunchType.NORMAL);
                        taskRegistry = new TaskRegistry();
                        monitoringController = new MonitoringController();
                        observationController = new ObservationController();
                        responsivenessTracker = new ResponsivenessTracker();
                        packageInfoUploader.applyConfig(appConfig.getPackagesConfig());
                        eventStore.setArchiveInterval(appConfig.getArchivePeriod());

                        // Every object initSession uses (taskRegistry, the controllers, the
                        // responsiveness tracker) is created just above.
                        initSession();

                        DebugLog.debug("ApxController", "Successfully Initialized IxtelinSDK with sessionID: " +
                                sessionManager.getSessionId());
                    } else {
                        // Disabled path: the proxy is turned off and the ticker started in the
                        // constructor is stopped, so no listener ticks.
                        ProxyController.getInstance().setEnabled(false);
                        scheduler.stop();
                    }
                } catch (Exception e) {
                    DebugLog.error("ApxController", "Failed to initialize IxtelinSDK");
                }
            }
        });
    }

    /**
     * This method is responsible for initializing the session.
     */
    public void initSession() throws Exception {

        // Runs on the SDK handler thread when called from startBackgroundInit; the order matters
        // because later steps rely on objects created earlier.
        sessionManager.setSdkStartTime(appConfig.getStartTime());

        // The store switches to the new session id before updateSession below writes the session
        // into it.
        eventStore.switchSession(sessionManager.getSessionId());

        // Called only to create the thread pool singleton before the trackers; the result is
        // discarded.
        ThreadPoolManager.getInstance();
        appFocusTracker = new AppFocusTracker(this);

        // The restarter watches the configured maximum session time.
        sdkRestarter.startMonitoring(appConfig.maxSessionTime);

        sessionTracker =
                AppStateTracker.getInstance(context, gestureTracker, appConfig.getMonitoringConfigs());
        // appFocusTracker must already exist here, since it is handed to the tracker.
        sessionTracker.attachTrackers(sdkRestarter, appFocusTracker, exceptionReporter);

        eventStore.updateSession(sessionManager);

        // Both controllers are configured before they are added to the scheduler, so their first
        // tick already sees the configs.
        monitoringController.configure(appConfig.getMonitoringConfigs(), timeOffset);
        observationController.configure(appConfig.getModuleConfigs(), timeOffset);

        // Can throw JSONException from the in-app config; from startBackgroundInit it reaches the
        // catch there and the remaining steps are skipped.
        Boolean inlineEnabled = applyInAppConfig();
        packageInfoUploader.sendPackages();

        // Monitoring, observation and responsiveness listeners use frequency 1; the event store
        // uses the archive period, the same value given to setArchiveInterval.
        scheduler.addListener(monitoringController, 1);
        scheduler.addListener(observationController, 1);
        scheduler.addListener(eventStore, appConfig.getArchivePeriod());
        scheduler.addListener(responsivenessTracker, 1);

        // responsivenessTracker receives motion events only when the in-app config is present with
        // enable set. applyInAppConfig has already configured it.
        if (inlineEnabled) {
            eventDispatcher.addMotionListeners(responsivenessTracker);
        }

        // The registration service starts only when Play services report SUCCESS.
        if (isPlayServicesAvailable()) {
            Intent intent = new Intent(context, ApxRegistrationIntentService.class);
            context.startService(intent);
        }

        // started is true on the path that calls this from startBackgroundInit, so the proxy is
        // turned on.
        ProxyController.getInstance().setEnabled(started);

        if (appConfig.sendSessionsOnStart) {
            // Sends the download record with the current tick count off the calling thread.
            appFocusTracker.recordDownloadAsync(getSessionTime());
        }
    }

    /**
     * This method is responsible for determining whether the session tracking has been started
     * or not
     *
     * @return {@link Boolean} value of tracking
     */
    public boolean isTracking() {
        // False until initSession has created the tracker, and false while the tracker reports
        // background.
        return sessionTracker != null && sessionTracker.isForeground();
    }

    public boolean isPaused() {
        // Returns the tracker's fresh-launch flag and, unlike isTracking, assumes initSession has
        // created sessionTracker.
        return sessionTracker.isFreshLaunch();
    }

    /**
     * This method is responsible for completing the session
     */
    public void endSession() {
        // Synchronous counterpart of the async record sent at session start; needs appFocusTracker
        // from initSession.
        appFocusTracker.recordDownload(getSessionTime());
    }

    /**
     * Setter for session data
     *
     * @param data {@link Session} data
     */

    public void setSession(Session data) {
        // Later calls such as saveSessionState and the remove-listener methods use the new object;
        // listeners added earlier stay on the previous one.
        this.sessionManager = data;
    }

    /**
     * This method is responsible for resetting the tick time of Scheduler Listeners.
     */
    public void resetScheduler() {
        // Resets the count that getSessionTime returns, which is the time stamp for later samples
        // and observations.
        scheduler.resetTickCount();
    }

    public void refreshConfig() {
        if (appConfig != null) {
            // Repeats the config init done during background setup; values already handed to other
            // objects are not re-read here.
            appConfig.init();
        }
    }

    /**
     * Recreates the event store for the current session.
     */
    public void resetEventStore() {
        // The old store stays registered on the scheduler unless sendEvents was called first;
        // rescheduleEvents then registers this new one, since both use the current eventStore
        // reference.
        eventStore = new DataHandler(context, processName);
        eventStore.switchSession(sessionManager.getSessionId());
        eventStore.updateSession(sessionManager);
    }

    /**
     * Removes the event store from the scheduler.
     */
    public void sendEvents() {
        // Unregisters whichever DataHandler eventStore refers to at call time, so it must run
        // before resetEventStore to remove the old one.
        scheduler.removeListener(eventStore);
    }

    /**
     * Adds the event store back to the scheduler and starts the scheduler.
     */
    public void rescheduleEvents() {
        // Registers the current store at the archive period; start is called whether or not the
        // ticker was stopped.
        scheduler.addListener(eventStore, appConfig.getArchivePeriod());
        scheduler.start();
    }

    /**
     * This method is responsible for scheduling an alarm to notify the specified Tick Listener every specified
     * number of seconds.
     *
     * @param listener {@link Listener} Ticker
     * @param frequency - Seconds between each tick
     */

    public void scheduleTask(Listener listener, int frequency) {
        // Frequency is passed to the ticker unchanged; the listener receives ticks until
        // removeTickerListener removes it.
        scheduler.addListener(listener, frequency);
    }

    /**
     * This method is responsible for gathering notification when the app comes to the foreground.
     *
     * @param listener {@link AppStateTracker.ForegroundListener} listener The listener to notify.
     */

    public void addForegroundListener(AppStateTracker.ForegroundListener listener) {
        // A no-op before initSession, so listeners added that early are never registered.
        if (sessionTracker != null) {
            sessionTracker.addListeners(new AppStateTracker.ForegroundListener[]{listener});
        }
    }

    public void removeForegroundListener(AppStateTracker.ForegroundListener listener) {
        if (sessionTracker != null) {
            sessionTracker.removeListener(listener);
        }
    }

    /**
     * Returns true only when the responsiveness config exists and its "enable" is true, e.g.
     * {"enable":true} applies the config and returns true. JSONObject.getBoolean throws
     * JSONException when "enable" is missing or not a boolean.
     */
    private Boolean applyInAppConfig() throws JSONException {
        Boolean inAppCallback = false;
        JSONObject inAppConfig = appConfig.getResponsivenessModuleConfig();
        if (inAppConfig != null) {
            Boolean isEnabled = inAppConfig.getBoolean("enable");
            if (isEnabled) {
                responsivenessTracker.applyConfig(inAppConfig);
                inAppCallback = true;
            }
        }

        return inAppCallback;
    }

    /**
     * This method is responsible for determining whether the play services are available or not.
     *
     * @return {@link Boolean} value of playServicesAvailable
     */
    private boolean isPlayServicesAvailable() {
        // Returns true only for ConnectionResult.SUCCESS; any other code, resolvable or not, gives
        // false, and only unresolvable codes are logged.
        boolean playServicesAvailable = false;
        try {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (!apiAvailability.isUserResolvableError(resultCode)) {
                    DebugLog.info("ApxController", "This device is not supported.");
                }
            } else {
                playServicesAvailable = true;
            }
        } catch (Exception e) {
            DebugLog.error("ApxController", "", e);
        }
        return playServicesAvailable;
    }

    /**
     * This method is responsible for returning the Context which is used by Ixtelin SDK
     *
     * @return {@link Context} Context.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Stops the scheduler.
     */
    public void stopScheduler() {
        // Stops all ticking, so every registered listener pauses and the tick count stops
        // advancing.
        scheduler.stop();
    }

    /**
     * This method is responsible for resuming the scheduler if it was stopped.
     */
    public void resumeScheduler() {
        // Unlike rescheduleEvents, this does not call start when the ticker is already running.
        scheduler.startIfStopped();
    }

    /**
     * This method is responsible for setting the context which will be used by the Ixtelin SDK
     *
     * @param context {@link Context} context.
     */
    static void setContext(Context context) {
        ApxController.context = context;
    }

    /**
     * This method is responsible for getting the state of Debug mode
     *
     * @return {@link Boolean} value
     */
    public Boolean getDebugMode() {
        return debugMode;
    }

    /**
     * This method is responsible for pausing the Ixtelin's Session tracking
     */
    public void pauseSession() {

        // No-op before initSession has created the tracker.
        if (sessionTracker != null) {
            sessionTracker.stop();
        }
    }

    void setTimeOffset(Double time) {
        // The value goes to the session as its startup time; the timeOffset field is left
        // unchanged.
        sessionManager.setStartupTime(time);
    }

    public GestureTracker getGestureTracker() {
        return gestureTracker;
    }

    public AppAndDeviceDetails getDeviceDetails() {
        return deviceDetails;
    }

    public int getConfigValue() {
        return appConfig.getSessionSizeAllowed();
    }

    public long getSessionTime() {
        // This is a tick count, not a time in seconds; trackMessageOpened multiplies it by
        // getTimeOffset to get seconds.
        return scheduler.getTickCount();
    }

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public boolean isFeatureEnabled() {
        // Returns the config flag for discarding empty sessions.
        return appConfig.isDiscardEmptySessions();
    }

    public String getCurrentActivityName() {
        // Null when no ActivityInfo has been set through setActivityInfo.
        return activityInfo != null ? activityInfo.getLocalClassName() : null;
    }

    public ObservationController getObservationController() {
        return observationController;
    }

    public double getTimeOffset() {
        return timeOffset;
    }

    public TaskRegistry getTaskRegistry() {
        return taskRegistry;
    }

    public JSONObject getUserInfoJson() {
        // userInfo is loaded during background setup, so this needs that step to have run.
        return userInfo.toJson();
    }

    void setActivityInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    public void trackTouchEvent(MotionEvent event) {
        // eventDispatcher is created in background setup, so touches must not be sent before it
        // exists.
        eventDispatcher.dispatchMotionEvent(event);
    }

    public void logCustomMessage(String message) {
        // Ignored when the responsiveness tracker is null, which is the case before setup and when
        // the SDK is disabled.
        if (responsivenessTracker != null) {
            responsivenessTracker.resetFlag(message);
        }
    }

    public DiskUsageMonitor getScreenData() {

        // Null before init or when the SDK is disabled, since monitoringController is only created
        // on the enabled path.
        if (monitoringController == null) {
            return null;
        }

        return monitoringController.getDiskMonitor();
    }

    /**
     * Wraps the event JSON as a SYSTEM_EVENTS sample and stores it under the given time.
     */
    public void saveSystemEventInCurrentSession(SystemEvent event, long time) {
        MetricSample sample = new MetricSample(CapabilityConfig.MetricType.SYSTEM_EVENTS,
                event.toJson().toString(), time);
        DebugLog.debug("ApxController", "saveSystemEventInCurrentSession: " + sample.metricType + " " + sample.value);
        addSample(Long.valueOf(time), sample);
    }

    /**
     * Listeners see the event before it is stored; the sample is keyed by the event's start time.
     */
    public void saveEvent(GestureEvent event) {
        notifyEventListeners(event);
        MetricSample sample = new MetricSample(CapabilityConfig.MetricType.EVENTS,
                event.toJson().toString(), event.getStartTime());
        addSample(Long.valueOf(event.getStartTime()), sample);
    }

    private void notifyEventListeners(GestureEvent event) {
        // Iteration is weakly consistent: listeners added or removed during the loop may or may
        // not be called.
        for (ResultListener listener : eventListeners) {
            listener.onResult(event);
        }
    }

    /**
     * Stored as a NAVIGATION sample under the item's own timestamp.
     */
    void saveNavigation(NavigationItem item) {
        MetricSample sample = new MetricSample(CapabilityConfig.MetricType.NAVIGATION,
                item.toJson().toString(), item.getTimestamp());
        addSample(Long.valueOf(item.getTimestamp()), sample);
    }

    public void addSample(Long time, MetricSample sample) {
        // Unboxes the time, so a null Long throws NullPointerException here.
        eventStore.addSample(time.longValue(), sample);
    }

    public HashMap<String, ArrayList> getObservations(Long from, Long to, ArrayList items, String key) {
        // Delegates the range query, with its items and key, to the current event store.
        return eventStore.queryMetrics(from, to, items, key);
    }

    /**
     * Subscribers are notified even for a null observation; only a non-null one is recorded in the
     * store.
     */
    public void dispatchEvent(long time, String eventName, Observation observation) {
        notifySubscribers(time, eventName, observation);
        if (observation != null) {
            eventStore.recordObservation(time, eventName, observation);
        }
    }

    public void dispatchEvent(String eventName, Observation observation) {
        // Uses the current tick count as the time stamp.
        dispatchEvent(getSessionTime(), eventName, observation);
    }

    public void reportNetworkBytes() {
        // Tracking is finished before the byte count is read, so the sample holds the total up to
        // that point.
        sessionTracker.finishTracking();
        long bytes = appFocusTracker.getDownloadedBytes();
        // Built with zero values and then given the byte count, stored at the current tick count,
        // and the queue is flushed right after.
        MetricSample metric = new MetricSample(CapabilityConfig.MetricType.NETWORK_RECEIVE_BYTES, 0, 0);
        metric.value = bytes;
        eventStore.addSample(getSessionTime(), metric);
        flushEventQueue();
    }

    public void flushEventQueue() {
        eventStore.flushSamples();
    }

    public void flushEventQueue(String key) {
        // Flushes the same way as the no-argument form; the key is not used.
        eventStore.flushSamples();
    }

    public void saveSessionState() {
        // Only an update when the session row exists; the first save inserts it.
        if (eventStore.updateSession(sessionManager) == 0) {
            // recordEvent is used when the update count is 0, so the first save creates the
            // session entry.
            eventStore.recordEvent(sessionManager);
        }
    }

    public void saveUserInfo() {
        eventStore.saveUser(userInfo);
    }

    /**
     * Reads whether events are enabled in the config.
     */
    boolean isAnalyticsEnabled() {
        return appConfig.isEventsEnabled();
    }

    public Date getSessionStartDate() {
        // Before initialization has set started and created the session tracker, this returns the
        // current time rather than a stored date.
        AppStateTracker tracker = sessionTracker;
        if (!started || tracker == null) {
            return new Date();
        }

        return tracker.getFirstLaunchDate();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The id goes to both session and user, and the remote config is fetched again so it can
     * reflect the new id.
     */
    void setCustomUserId(String id) {
        if (started) {
            sessionManager.customUserId = id;
            userInfo.setCustomUserId(id);
            appConfig.fetchRemoteConfig();
        }
    }

    /**
     * Passes the current activity name to the session tracker.
     *
     * @param timeSinceInstall time since install.
     * @param activityName     {@link String } Class name of the Activity.
     */
    void setCurrentActivityName(long timeSinceInstall, String activityName) {

        // Dropped before setup; logged at debug level when started but the tracker is still null.
        if (started) {
            if (sessionTracker != null) {
                sessionTracker.setCurrentViewName(activityName);
            } else {
                DebugLog.debug("ApxController", "setCurrentActivityName: NULL");
            }
        }
    }

    /**
     * This method is responsible for putting some custom properties associated with the user to Ixtelin SDK's user info
     *
     * @param info {@link HashMap} custom info containing key, value pairs.
     */
    void setUserCustomInfo(HashMap<String, String> info) {
        // Attributes are saved at once and the remote config is fetched again so it can reflect
        // them.
        if (started) {
            userInfo.putAttributes(info);
            saveUserInfo();
            DebugLog.debug("ApxController", "setUserCustomInfo: from controller");
            appConfig.fetchRemoteConfig();
        }
    }

    /**
     * This method is responsible for generating and recording an error event.
     *
     * @param timeSinceInstall time since install.
     * @param where            where the error occurred
     * @param info             {@link HashMap} custom properties to be added to the error event
     * @param exception        {@link Exception} to be reported
     */
    void trackError(long timeSinceInstall, String where, HashMap<String, String> info, Exception exception) {

        // Example: a null where and an exception with a null message give error_context "Unknown",
        // stack_trace, and error_message "Unspecified". Entries in info are copied after these, so
        // an info key such as "error_context" overwrites the built value.
        if (started) {

            where = (where == null) ? "Unknown" : where;

            HashMap<String, String> errorProperties = new HashMap<>();
            errorProperties.put("error_context", where);

            if (exception != null) {
                // errorUtils is assigned on the same path that sets started, so it exists here.
                String stackTrace = this.errorUtils.stackTraceToString(exception);
                errorProperties.put("stack_trace", stackTrace);
                String message = exception.getLocalizedMessage();
                message = (message == null) ? "Unspecified" : message;
                errorProperties.put("error_message", message);
            }

            if (info != null) {
                for (Map.Entry<String, String> entry : info.entrySet()) {
                    errorProperties.put(entry.getKey(), entry.getValue());
                }
            }

            // Recorded like any custom event, so subscribers also see it under the name
            // "APXCustomError".
            trackCustomEvent("APXCustomError", errorProperties, timeSinceInstall);
        }
    }

    /**
     * Sets the view of the current event.
     *
     * @param timeSinceInstall   time since install.
     * @param eventName          {@link String} Name of Event
     * @param viewName           View to set on the current event
     * @param properties         {@link HashMap} Custom properties
     */
    void updateEventView(long timeSinceInstall, String eventName, String viewName,
                         HashMap<String, Object> properties) {
        // Only the view of the gesture event currently held by the gesture tracker changes; with
        // no current event nothing happens.
        if (started) {

            if (viewName == null) {
                viewName = "unknown";
            }

            GestureEvent event = gestureTracker.getCurrentEvent();
            if (event != null) {
                event.setView(viewName);
                DebugLog.debug("ApxController", "Event view updated");
            }
        }
    }

    /**
     * This method is responsible for tracking a custom event using the Ixtelin SDK
     *
     * @param eventName        {@link String} Name of Event
     * @param attributes       {@link HashMap} Custom properties to be added to the event
     * @param timeSinceInstall time since install.
     */
    private void trackCustomEvent(String eventName, HashMap attributes,
                                  long timeSinceInstall) {
        // The observation carries the given time and the current wall-clock date formatted by
        // TimeHelper, and is dispatched to subscribers and the store.
        if (started) {
            Observation observation = new Observation(eventName, attributes, timeSinceInstall,
                    TimeHelper.getInstance().formatDate(new Date()));
            dispatchEvent(timeSinceInstall, eventName, observation);
        }
    }

    void trackScreen(long timeSinceInstall, String viewName) {
        if (started) {
            AppStateTracker tracker = sessionTracker;
            if (tracker != null) {
                // The view name is passed as both name arguments.
                tracker.startTracking(viewName, viewName, timeSinceInstall);
            }
        }
    }

    /**
     * Entries with null values are dropped, the app event is added to the session, and the session
     * is saved after each metric.
     */
    void trackMetric(double numericValue, String displayName, HashMap<String, String> attributes) {
        if (started) {
            attributes = errorUtils.copyNonNullEntries(attributes);
            sessionManager.addAppEvent(displayName, numericValue, attributes);
            saveSessionState();
        }
    }

    public void trackSessionEvent(String key, String value, HashMap<String, String> attributes){
        // Only the in-memory session is changed; nothing is saved here.
        if(started){
            sessionManager.putCustomInfo(key, value, attributes);
        }
    }

    void setLifecycleEnabled(boolean isEnabled) {

        if (started) {
            // Passes the flag to the package info uploader, only after setup has started.
            packageInfoUploader.setPermitted(isEnabled);
        }
    }

    /**
     * The value becomes the acquisition source of both session and user, followed by a fresh
     * remote config fetch.
     */
    void setUserProperty(String value) {
        if (started) {
            sessionManager.setAcquisitionSource(value);
            userInfo.setAcquisitionSource(value);
            appConfig.fetchRemoteConfig();
        }
    }

    void enableTracking() {

        if (started) {
            // Affects only what getDebugMode returns, not the already-built ConfigManager.
            debugMode = true;
            appConfig.setFetchAllowed(true);
            // AsyncTask.execute(Runnable) runs on the AsyncTask serial executor, so the fetch and
            // the upload of pending sessions leave the calling thread. appFocusTracker is checked
            // because it exists only after initSession.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    appConfig.fetchRemoteConfig();
                    if (appFocusTracker != null) {
                        appFocusTracker.sendPendingSessions();
                    }
                }
            });
        }
    }

    /**
     * Stored as a custom user attribute, so it follows the save and config-fetch path of
     * setUserCustomInfo.
     */
    void setDeviceRegistrationToken(String token) {

        if (started) {
            HashMap<String, String> info = new HashMap<>();
            info.put("custom_device_registration_token", token);
            setUserCustomInfo(info);
        }
    }

    /**
     * Unlike the setters above, this has no started check and relies on userInfo already being
     * loaded.
     */
    public void setUserTag(String token) {
        userInfo.setDeviceRegistrationToken(token);
        appConfig.fetchRemoteConfig();
    }

    public boolean handleCrash(Observation observation) {
        // Needs appFocusTracker, which exists only after initSession.
        return appFocusTracker.handleCrash(observation);
    }

    public void setAppKey(String key) {
        // Passes the key to the session as its fatal error value.
        sessionManager.setFatalError(key);
    }

    public void resetEventDispatch() {
        if (appFocusTracker != null) {
            // No-op before initSession has created the tracker.
            appFocusTracker.endSessionNow();
        }
    }

    public void incrementSessionCount(int increment) {
        // Adds to the stored count, e.g. 3 plus an increment of 2 gives 5; a negative increment
        // lowers it.
        sessionManager.setIncidentsCount(sessionManager.getIncidentsCount() + increment);
    }

    public void trackGesture(int type) {
        // Time stamped with the current tick count.
        eventDispatcher.dispatchUiChange(type, getSessionTime());
    }

    public void addTouchEvent(com.ixtelin.androidsdk.gesture.EventListener listener) {
        // Registers a UI listener on the dispatcher created during background setup.
        eventDispatcher.addUiListeners(listener);
    }

    public void addSessionChangeListener(Session.AppEventListener listener) {
        sessionManager.addAppEventListener(listener);
    }

    public void addSessionAttribute(Session.SessionListener listener) {
        sessionManager.addSessionListener(listener);
    }

    public void addUserInfoListener(UserInfo.UserInfoListener listener) {
        userInfo.addListener(listener);
    }

    public void addEventListener(ResultListener listener) {
        eventListeners.add(listener);
    }

    public long getSessionDuration() {
        // Assumes initSession has created sessionTracker.
        return sessionTracker.getElapsedTime();
    }

    public Session getSessionData() {
        return sessionManager;
    }

    public DataHandler getEventStore() {
        return eventStore;
    }

    // Returns the name of the current process and flags it as secondary when it differs from the package name
    private String getProcessName() {
        // Returns "default" when the process list is null or holds no entry with this pid, and
        // isSecondaryProcess then keeps its value.
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo.pid == myPid) {
                    // Secondary means the running process name differs from the package name, e.g.
                    // a process named with a ":suffix".
                    isSecondaryProcess = !processInfo.processName.equals(context.getPackageName());
                    return processInfo.processName;
                }
            }
        }
        return "default";
    }

    public void markAsSecondaryProcess() {
        // One-way: nothing shown here sets the flag back to false, and the ConfigManager already
        // received the value at construction.
        isSecondaryProcess = true;
    }

    public boolean isSecondaryProcess() {
        return isSecondaryProcess;
    }

    public void setSessionToken(String label) {
        // Passes the label to the session as its session label.
        sessionManager.setSessionLabel(label);
    }

    public void addObservationListener(ObservationListener subscriber) {
        // Subscribers receive every dispatchEvent call, including those with a null observation.
        eventSubscribers.add(subscriber);
    }

    private void notifySubscribers(long timestamp, String type, Observation observation) {
        // Same weakly consistent iteration as notifyEventListeners, and subscribers run on the
        // caller's thread.
        Iterator<ObservationListener> it = eventSubscribers.iterator();
        while (it.hasNext()) {
            ObservationListener subscriber = it.next();
            subscriber.onObservation(timestamp, type, observation);
        }
    }

    public void addEventListener(String eventName, EventListener listener) {
        // Name-keyed listeners live in the NotificationGateKeeper, not in the queues above.
        actionRegistry.addEventListener(eventName, listener);
    }

    public void removeEventListener(String eventName, EventListener listener) {
        actionRegistry.removeEventListener(eventName, listener);
    }


    public void addAttributeListener(String name, AttributeListener listener) {
        actionRegistry.addAttributeListener(name, listener);
    }

    public void removeAttributeListener(String name, AttributeListener listener) {
        actionRegistry.removeAttributeListener(name, listener);
    }

    public void handleRealTimeMessage(String message) {
        // Hands the raw message to the message controller, which records it as a message event.
        messageStore.recordMessageEvent(message);
    }

    public void trackRealTimeEvent(String name,
            double sessionTime, String attrKey, ScreenInfo info, HashMap<String, String> triggerConfig,
            JSONObject attrs) {
        // Forwards every argument unchanged to the NotificationGateKeeper.
        actionRegistry.sendEvent(name, sessionTime, attrKey, info, triggerConfig, attrs);
    }

    public void showInAppMessage(LayoutConfig message) {
        try {
            inAppRenderer.showInAppMessage(message);
        } catch (Exception e) {
            DebugLog.error("ApxController", "Failed to render InApp messages due to: " + e.getMessage());
            // getInstance returns this same singleton, so the error goes to this controller's
            // exception reporter.
            getInstance().reportError("IN_APP_NOT_SHOWN", e);
        }
    }

    public void showInLineMessage(UIConfig message) {
        try {
            inAppRenderer.showInLineMessage(message);
        } catch (Exception e) {
            DebugLog.error("ApxController", "Failed to render InLine message due to: " + e.getMessage());
            getInstance().reportError("IN_LINE_NOT_SHOWN", e);
        }

    }

    public void addConfigCallback(ConfigCallback callback) {
        // Stored by the notification receiver as a transition listener.
        notificationReceiver.addTransitionListener(callback);
    }

    public void startRealTimeActions(JSONObject config) {

        // Initializes the message controller only until enableRealTimeActions has been called.
        if (!realTimeEnabled) {
            DebugLog.debug("ApxController", "Starting RealTime Actions Modules");
            messageStore.initialize(config);
        }
    }

    /**
     * The message config could not be downloaded: real-time actions start from the config bundled
     * with the app (res/raw/helper_messages_config) when it holds any message.
     */
    public void onMessagesNotDownloaded() {
        try {
            InputStream in = context.getResources().openRawResource(R.raw.helper_messages_config);
            // The "\A" delimiter makes the whole stream one token; an empty resource gives "{}",
            // which has no messages and starts nothing.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            JSONObject config = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
            scanner.close();
            JSONArray messages = config.optJSONArray("messages");
            if (messages != null && messages.length() > 0) {
                startRealTimeActions(config);
            }
        } catch (Exception e) {
            DebugLog.debug("ApxController", "", e);
        }
    }

    public void enableRealTimeActions(boolean enable) {
        // Marks real-time actions as handled even when enable is false, so startRealTimeActions is
        // skipped afterwards.
        realTimeEnabled = true;
        setRealTimeEnabled(enable);
    }

    public void setRealTimeEnabled(boolean enable) {
        // Only the gate keeper's flag changes; realTimeEnabled is left as it is.
        actionRegistry.setEnabled(enable);
    }

    public void addIdleObserver(IdleObserver observer) {
        messageStore.addListener(observer);
    }

    public void trackMessageOpened(String campaignId, String messageId) {
        ApxController controller = ApxController.getInstance();
        // Example: 30 ticks with an offset of 2.0 give "60.0", which is parsed back to 60.0 and
        // recorded as the metric value.
        String sessionTime = String.valueOf(controller.getSessionTime() * controller.getTimeOffset());
        HashMap<String, String> campaignAttrs = new HashMap<>();
        campaignAttrs.put("id", messageId);
        // The message content looked up by id is stored under "message_name".
        String messageTitle = messageStore.getMessageContent(messageId);
        campaignAttrs.put("message_name", messageTitle);
        trackMetric(Double.parseDouble(sessionTime), campaignId, campaignAttrs);
    }

    public void trackJsonEvent(String eventName, JSONObject attrs) {
        actionRegistry.sendAttribute(eventName, attrs);
    }

    public void sendMessages(JSONObject messages) {
        // When both flags hold, the existing config is updated; otherwise the message controller
        // is initialized from the single object.
        if (appConfig.isRealTimeActionsEnabled() && messageStore.isEnabled()) {
            messageStore.updateConfig(messages);
        } else {
            JSONObject config = new JSONObject();
            JSONArray arr = new JSONArray();
            // The object is wrapped as {"messages":[messages]}, the shape startRealTimeActions
            // expects.
            arr.put(messages);
            try {
                config.put("messages", arr);
                messageStore.initialize(config);
            } catch (JSONException e) {
                // A failed put is only printed, and initialize is then skipped.
                e.printStackTrace();
            }
        }
    }

    public ScreenInfo getInLineConfig() {
        return notificationReceiver.getCurrentScreen();
    }

    public String getUserInfoValue(String key) throws JSONException {
        JSONObject userData = userInfo.getAttributes();
        if (userData == null) {
            return null;
        }

        // Returns null only when there are no attributes; JSONObject.getString throws
        // JSONException for a missing key.
        return userData.getString(key);

    }

    public int getPersistedInt(String key, boolean increment) {
        // Delegates to the preference store opened for this process name, which also receives the
        // increment flag.
        return sharedPrefStore.getPersistedInt(key, increment);
    }

    public void removeMessage(String messageId) {
        messageStore.markMessageDismissed(messageId);
    }

    public void storePersistedInt(String key, int data) {
        sharedPrefStore.storePersistedInt(key, data);
    }

    public void addTickListener(TickListener listener) {
        // These listeners tick through the TickDispatcher, not the PeriodicTicker.
        sdkListeners.addListener(listener);
    }

    public void removeTickListener(TickListener listener) {
        sdkListeners.removeListener(listener);
    }

    public void removeTickerListener(Listener listener) {
        // Removes a Listener from the PeriodicTicker, the counterpart of scheduleTask.
        scheduler.removeListener(listener);
    }

    public String getAdditionalInfo(String key, String defValue) {
        return sessionManager.getAdditionalInfo(key, defValue);
    }

    public void unregisterRealTimeActions() {
        // Callbacks are unregistered and pending gate keeper work is cleared; the enabled flag is
        // left as it is.
        notificationReceiver.unregisterCallbacks();
        actionRegistry.clearPending();
        DebugLog.debug("ApxController", "Real time actions module unregistered");
    }

    public void removeObservationListener(ObservationListener listener) {
        eventSubscribers.remove(listener);
    }

    public void removeEventListener(ResultListener listener) {
        eventListeners.remove(listener);
    }

    public void removeSessionChangeListener(Session.AppEventListener listener) {
        sessionManager.removeAppEventListener(listener);
    }

    public void removeIdleObserver(IdleObserver observer) {
        messageStore.removeListener(observer);
    }

    public void removeUserInfoListener(UserInfo.UserInfoListener listener) {
        userInfo.removeListener(listener);
    }

    public void removeSessionAttribute(Session.SessionListener listener) {
        sessionManager.removeSessionListener(listener);
    }

    public void reportError(String name, Exception exception) {
        // Also used by the message display methods above when rendering fails.
        exceptionReporter.recordException(name, exception);
    }

    public void setInAppEnabled(String classPath, boolean enabled) {
        inAppRenderer.setMessageActive(classPath, enabled);
    }

    public Handler getMainHandler() {
        // Created lazily when startBackgroundInit has not yet set it; every handler here targets
        // the main looper.
        if(mainHandler == null){
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    public LayoutConfig getInAppMessage(String campaignId) {
        // Looks up the message in the message controller by campaign id.
        return messageStore.getMessage(campaignId);
    }
}
