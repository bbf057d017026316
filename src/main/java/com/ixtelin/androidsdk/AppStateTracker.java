/*
 * Follows the app's activities through lifecycle callbacks registered on the Application, and
 * keeps one shared instance. A resume marks the app foreground and tells every listener when it
 * was in the background before. A pause posts a check to the main handler that runs 200 ms later
 * and turns the app background only if no resume came in between. Each created or resumed
 * activity's window callback is wrapped in a TouchWindowCallback fed by one shared
 * GestureDetector. Screens are timed as NavigationItems opened on resume and closed with their
 * duration on pause, then handed to ApxController.
 */
package com.ixtelin.androidsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Window;

import com.ixtelin.androidsdk.exceptions.ExceptionReporter;
import com.ixtelin.androidsdk.gesture.AppFocusTracker;
import com.ixtelin.androidsdk.gesture.GestureTracker;
import com.ixtelin.androidsdk.gesture.TouchWindowCallback;
import com.ixtelin.androidsdk.navigation.NavigationItem;
import com.ixtelin.androidsdk.restart.SdkRestarter;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class AppStateTracker implements Application.ActivityLifecycleCallbacks {

	public interface ForegroundListener {
		void onForeground();
		void onBackground();
	}

	/**
	 * Created by the first getInstance call; the arguments of any later call are ignored.
	 */
	private static AppStateTracker instance;

	/**
	 * Item of the screen being timed: built by startTracking, given a duration and saved by
	 * finishTracking, and still held after saving.
	 */
	private NavigationItem timingEvent = null;
	private ApxController core;

	/**
	 * View name given before any item existed; the next startTracking uses it in place of the
	 * title, and finishTracking clears it.
	 */
	private String pendingViewName = null;
	private boolean navigationEnabled;
	private boolean firstLaunch;
	private Date firstLaunchDate;
	private boolean freshLaunch;
	private boolean foreground;
	/**
	 * Together with foreground, decides whether the delayed check after a pause may report
	 * background.
	 */
	private boolean activityPaused;
	private List<ForegroundListener> listeners;
	private Handler mainHandler = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Last background check posted by onActivityPaused, kept so a resume or a newer pause can
	 * cancel it.
	 */
	private Runnable pendingBackgroundCheck;

	private AppStateTracker(Context context, GestureTracker gestureTracker, HashMap<String, JSONObject> allConfigs) {
		core = ApxController.getInstance();
		pendingViewName = null;
		navigationEnabled = true;
		firstLaunch = true;
		firstLaunchDate = new Date();
		freshLaunch = true;
		foreground = false;
		activityPaused = true;
		listeners = new CopyOnWriteArrayList<>();
		mainHandler = ApxController.getInstance().getMainHandler();
		gestureDetector = null;
		loadNavigationConfig(allConfigs);
		attachGestureDetector(gestureTracker);
		// Callbacks are only registered for an Application context; any other context leaves this
		// tracker without lifecycle events.
		if (context instanceof Application) {
			((Application) context).registerActivityLifecycleCallbacks(this);
		}
	}

	public static synchronized AppStateTracker getInstance(Context context, GestureTracker gestureTracker,
													HashMap<String, JSONObject> allConfigs) {
		// The method is synchronized so concurrent first calls still build just one tracker.
		if (instance == null) {
			instance = new AppStateTracker(context, gestureTracker, allConfigs);
		}
		return instance;
	}

	private void loadNavigationConfig(HashMap<String, JSONObject> allConfigs) {
		try {
			// A missing Navigation entry or enable key throws here; the error is logged and
			// navigation stays on by default.
			navigationEnabled = allConfigs.get("Navigation").getBoolean("enable");
		} catch (Exception e) {
			DebugLog.debug("ApxAppState", "", e);
		}
	}

	private void attachGestureDetector(final GestureTracker tracker) {
		try {
			gestureDetector = new GestureDetector(ApxController.getContext(), tracker);
		} catch (final Exception e) {
			// The failure is reported first; the main-thread retry posted below leaves the
			// detector null if it fails again, and windows then stay unwrapped.
			ApxController.getInstance().reportError("GD_ATTACH_FAILED", e);
			// retry on the main thread
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						gestureDetector = new GestureDetector(ApxController.getContext(), tracker);
					} catch (Exception ex) {
						gestureDetector = null;
						ApxController.getInstance().reportError("GD_ATTACH_FAILED", ex);
					}
				}
			});
		}
	}

	public boolean isForeground() {
		return foreground;
	}

	public boolean isFreshLaunch() {
		return freshLaunch;
	}

	void addListeners(AppStateTracker.ForegroundListener... listeners) {
		// The copy-on-write list lets listeners be added or removed while a dispatch loop
		// iterates; a listener added twice is notified twice.
		Collections.addAll(this.listeners, listeners);
	}

	public void removeListener(AppStateTracker.ForegroundListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Registers the SDK's own foreground listeners: session restart, session upload and the
	 * upload of the SDK's error log.
	 */
	void attachTrackers(SdkRestarter restarter, AppFocusTracker focusTracker, ExceptionReporter exceptionReporter) {
		addListeners(restarter, focusTracker, exceptionReporter);
	}

	/**
	 * Pauses the timing of the current screen: its navigation item is closed now.
	 */
	void stop() {
		finishTracking();
	}

	private ActivityInfo createActivityInfo(Activity activity) {
		ActivityInfo activityInfo = new ActivityInfo();
		activityInfo.setWindow(activity.getWindow());
		activityInfo.setLocalClassName(activity.getLocalClassName());
		// A null title stays null instead of becoming the string null.
		activityInfo.setTitle(null != activity.getTitle() ? activity.getTitle().toString() : null);
		return activityInfo;
	}

	private void wrapWindowCallback(Activity activity) {
		ActivityInfo activityInfo = createActivityInfo(activity);
		core.setActivityInfo(activityInfo);
		Window window = activityInfo.getWindow();
		Window.Callback windowCallback = window.getCallback();
		// The instanceof check stops a second wrapper, since both onActivityCreated and
		// onActivityResumed reach here for the same window.
		if (core.isAnalyticsEnabled() && !(windowCallback instanceof TouchWindowCallback)) {
			if (gestureDetector == null) {
				DebugLog.debug("ApxAppState","DETECTOR IS NULL");
			} else {
				window.setCallback(new TouchWindowCallback(windowCallback, gestureDetector));
			}
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		logActivityEvent("resumed", activity);
		wrapWindowCallback(activity);
		if (navigationEnabled) {
			String className = activity.getClass().getName();
			startTracking((null != activity.getTitle() ? activity.getTitle().toString() : null),
					className, core.getSessionTime());
		}
		activityPaused = false;
		// Read before foreground is set, so listeners hear onForeground only on a change from
		// background to foreground.
		boolean wasBackground = !foreground;
		foreground = true;

		// Cancelling the pending check keeps an activity switch in the foreground: A paused, then
		// B resumed 50 ms later, removes A's check before its 200 ms pass.
		if (pendingBackgroundCheck != null) {
			mainHandler.removeCallbacks(pendingBackgroundCheck);
		}

		if (wasBackground) {
			DebugLog.info("ApxAppState", "went foreground");
			for (AppStateTracker.ForegroundListener listener : listeners) {
				try {
					listener.onForeground();
				} catch (Exception e) {
					DebugLog.error("ApxAppState", "Listener threw exception!", e);
				}
			}
		} else {
			DebugLog.info("ApxAppState", "still foreground");
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		logActivityEvent("paused", activity);
		// The open screen is closed and saved before the background decision, whatever that
		// decision turns out to be.
		finishTracking();
		activityPaused = true;

		final int CHECK_DELAY = 200;

		// Only the newest pause's check may stay queued.
		if (pendingBackgroundCheck != null) {
			mainHandler.removeCallbacks(pendingBackgroundCheck);
		}

		pendingBackgroundCheck = new Runnable() {
			@Override
			public void run() {
				// Re-checked when the check runs: a resume since the pause has set activityPaused
				// false, so nothing changes even if the check was not removed.
				if (foreground && activityPaused) {
					foreground = false;
					DebugLog.info("ApxAppState", "went background");
					for (AppStateTracker.ForegroundListener listener : listeners) {
						try {
							listener.onBackground();
						} catch (Exception e) {
							DebugLog.error("ApxAppState", "Listener threw exception!", e);
						}
					}
				} else {
					DebugLog.info("ApxAppState", "still foreground");
				}
			}
		};
		mainHandler.postDelayed(pendingBackgroundCheck, CHECK_DELAY);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		logActivityEvent("created", activity);
		// Set false on every activity creation, so freshLaunch is true only until the first
		// activity is created.
		freshLaunch = false;
		// The first creation seen by this tracker restamps firstLaunchDate and dispatches
		// apx_app_opened once.
		if (firstLaunch) {
			firstLaunch = false;
			firstLaunchDate = new Date();
			ApxController core = ApxController.getInstance();

			ApxController.getInstance().dispatchEvent(core.getSessionTime(), "apx_app_opened", null);
		}
		wrapWindowCallback(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		logActivityEvent("started", activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		logActivityEvent("stopped", activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		logActivityEvent("saveInstanceState", activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		logActivityEvent("destroyed", activity);
	}

	private void logActivityEvent(String prefix, Activity activity) {
		// The logged time is session time multiplied by the time offset, printed with two
		// decimals.
		DebugLog.debug("ActivityLC", String.format("%s : %s at time: %.2f sec",
				prefix, activity.getLocalClassName(), Double.valueOf(core.getSessionTime() * core.getTimeOffset())));
	}

	void startTracking(String title, String activityName, Long timestamp) {
		if (navigationEnabled) {
			timingEvent = new NavigationItem(activityName, timestamp);
			timingEvent.setTimestamp(core.getSessionTime());
			// A name set earlier through setCurrentViewName wins over the activity title.
			String viewName = (pendingViewName != null) ? pendingViewName : title;
			timingEvent.setName(viewName);
		}
	}

	void finishTracking() {
		if (navigationEnabled && timingEvent != null) {
			// Duration is current session time minus the item's start: started at 1000 and closed
			// at 4500 gives 3500.
			long duration = core.getSessionTime() - timingEvent.getTimestamp();
			timingEvent.setDuration(duration);
			core.saveNavigation(timingEvent);
			pendingViewName = null;
		}
	}

	void resetTracking() {
		if (timingEvent != null && navigationEnabled) {
			// With the start zeroed, the next finishTracking records the whole session time as
			// duration, for example 4500 when closed at 4500.
			timingEvent.setTimestamp(0L);
			timingEvent.setTransitionTime(0L);
		}
	}

	void setCurrentViewName(String currentViewName) {
		// With an item present the name goes straight onto it; otherwise it waits in
		// pendingViewName for the next startTracking.
		if (timingEvent != null) {
			timingEvent.setName(currentViewName);
		} else {
			this.pendingViewName = currentViewName;
		}
	}

	long getElapsedTime() {
		// Returns the current item's start timestamp, or 0 when no item was ever started.
		return timingEvent != null ? timingEvent.getTimestamp() : 0L;
	}

	Date getFirstLaunchDate() {
		return firstLaunchDate;
	}

}
