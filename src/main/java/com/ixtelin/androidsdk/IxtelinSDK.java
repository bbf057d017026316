/*
 * Static entry point of the SDK. initialize checks the app id, stores it trimmed, sets the
 * context, creates the ProxyController and starts the ApxController's background initialization.
 * Every other public method forwards its arguments to one ProxyController method. Each of them
 * does nothing while no proxy exists, so calls made before a successful initialize are dropped
 * without notice.
 */
package com.ixtelin.androidsdk;

import android.content.Context;

import com.ixtelin.androidsdk.support.DebugLog;

import java.util.HashMap;

public class IxtelinSDK {
    /**
     * Becomes true once startSdk gets a non-null context and is never reset, so initialize gets
     * past validation at most once.
     */
    private static boolean initialized = false;
    private static ApxController core = null;
    private static ProxyController sdk = null;

    /**
     * The already-initialized check runs before the id check, so a second call with a bad id only
     * logs the warning.
     */
    static private boolean validateAppId(String id) {
        boolean isValid = false;
        if (initialized) {
            DebugLog.warn("IxtelinSDK", "SDK is already initialized");
        } else if (id == null || id.isEmpty()) {
            DebugLog.error("IxtelinSDK","Failed to initialize IxtelinSDK -> CHECK THE APPLICATION ID");
        } else isValid = true;
        return isValid;
    }

    static private void startSdk(String id, Context context, Boolean trackingRequired) {
        // A null context logs a warning without setting initialized, so initialize can be called
        // again with a valid context.
        if (context == null) {
            DebugLog.warn("IxtelinSDK", "IxtelinSDK could not be initialized as the app Context was NULL");
        } else {
            initialized = true;
            // Leading and trailing whitespace is removed before the id is stored.
            ConfigKeys.key = id.trim();
            // The context is handed to ApxController before the proxy and controller are created.
            ApxController.setContext(context);
            try {
                // Unboxing a null trackingRequired throws NullPointerException inside this try,
                // which is caught and logged like any other creation failure.
                sdk = ProxyController.create(trackingRequired.booleanValue());
                core = ApxController.getInstance();
                core.startBackgroundInit();
            } catch (Exception e) {
                DebugLog.error("IxtelinSDK","Failed to initialize IxtelinSDK");
                DebugLog.debug("IxtelinSDK", "", e);
            }
            // Runs whether creation succeeded or failed; the method body is empty.
            notifyApplicationFinishedLaunching();
        }
    }

    public static void initialize(String appId, Context context, Boolean trackingRequired) {
        DebugLog.info("IxtelinSDK", "Initializing IxtelinSDK with : " + appId + " , Allow Network Calls: " + trackingRequired);
        if (validateAppId(appId)) {
            startSdk(appId, context, trackingRequired);
        }
    }

    public static void initialize(String appId, Context context) {
        // Passes true for trackingRequired.
        initialize(appId, context, true);
    }

    /**
     * Empty; called by startSdk at the end of every initialization that gets a context.
     */
    public static void notifyApplicationFinishedLaunching() {}

    public static void reportCustomError(String description, HashMap<String, String> attributes, Exception error) {
        // sdk stays null until ProxyController.create returns, which guards this and every
        // forwarder below.
        if (sdk != null) {
            sdk.logError(description, attributes, error);
        }
    }

    public static void reportCustomError(String description, HashMap<String, String> attributes) {
        // Passes null for the missing error.
        reportCustomError(description, attributes, null);
    }

    public static void reportCustomError(String description) {
        // Passes null for both attributes and error.
        reportCustomError(description, null, null);
    }

    /**
     * Sets the currently logged-in user identifier.
     */
    public static void setUserIdentifier(String userId) {
        if (sdk != null) {
            // The id is forwarded to the proxy's logMessage.
            sdk.logMessage(userId);
        }
    }

    /**
     * Updates information related to the user
     */

    public static void setUserCustomInfo(HashMap<String, String> properties) {
        if (sdk != null) {
            sdk.setUserProperties(properties);
        }
    }

    /**
     * Sets a name for the current view.
     */
    public static void setCurrentViewName(String viewName) {
        if (sdk != null) {
            // The view name is forwarded to the proxy's logEvent.
            sdk.logEvent(viewName);
        }
    }

    /**
     * Sets the source the user was acquired from
     */
    public static void setUserAcquisitionSource(String source) {
        if (sdk != null) {
            // The source goes to the proxy's logWarning.
            sdk.logWarning(source);
        }
    }

    /**
     * Sets the vendor generated push token
     */
    public static void setPushRegistrationToken(String registrationToken) {
        if (sdk != null) {
            // The token goes to the proxy's logInfo.
            sdk.logInfo(registrationToken);
        }
    }

    /**
     * Manages whether the application is allowed or disallowed to track user's information({@link IxtelinSDK#allowNetworkCalls()})
     */
    public static void setPrivacyPermissionStatus(boolean allowedPermission) {
        if (sdk != null) {
            // The flag is passed on unchanged to setTracking.
            sdk.setTracking(allowedPermission);
        }
    }

    /**
     * Sends the details of the currently visible view
     */

    public static void notifyCurrentVisibleViewDetails(String activityName, HashMap<String, String> context) {
        if (sdk != null) {
            sdk.logTimedEvent(activityName, context);
        }
    }

    public static void notifyCurrentVisibleViewDetails(String activityName) {
        // Without a context map, null is passed as the context.
        notifyCurrentVisibleViewDetails(activityName, null);
    }

    /**
     * Tracks an action performed by the user on a specific view.
     */
    public static void trackUserEventForViewWithContext(String viewName, String eventName, HashMap<String, Object> eventInfo) {
        if (sdk != null) {
            // Passes eventName before viewName, the reverse of this method's parameter order.
            sdk.logObjectEvent(eventName, viewName, eventInfo);
        }
    }

    /**
     * Notifies that a service of the application has started.
     */
    public static void notifyOnServiceStart() {
        if (sdk != null) {
            // Only flushes the proxy; nothing else about the service is recorded.
            sdk.flush();
        }
    }

    /**
     * Logs an application event with optional information.
     */
    public static void logAppEvent(String eventName, HashMap<String, String> eventInfo) {
        if (sdk != null) {
            sdk.logScaledEvent(eventName, eventInfo);
        }
    }

    public static void logAppEvent(String eventName) {
        // Passes null event info.
        logAppEvent(eventName, null);
    }

    /**
     * Records user custom information of the current session
     */
    public static void setSessionCustomInfo(String name, String value, HashMap<String, String> context) {
        if (sdk != null) {
            sdk.logCustomEvent(name, value, context);
        }
    }

    public static void setSessionCustomInfo(String name, String value) {
        setSessionCustomInfo(name, value, null);
    }

    public static void setSessionCustomInfo(HashMap<String, String> context) {
        // Only the map is sent; name and value are passed as null.
        setSessionCustomInfo(null, null, context);
    }

    /**
     * Allows application to track user's data.
     */

    public static void allowNetworkCalls() {
        if (sdk != null) {
            // Forwards to the proxy's flushEvents and takes no flag.
            sdk.flushEvents();
        }
    }

}
