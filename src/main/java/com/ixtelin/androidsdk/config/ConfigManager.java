/*
 * Loads the SDK configuration once per start and exposes its values to the rest of the SDK. init
 * reads the cached config file from app storage, or the built-in default JSON when there is no
 * file, then parses it into fields and maps. It then asks the server for real-time messages and
 * for a fresh config. A fetched config is only written to the file, so it takes effect the next
 * time init runs. A SharedPreferences flag, together with whether the file existed, decides
 * isFirstSession.
 */
package com.ixtelin.androidsdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Pair;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.ConfigKeys;
import com.ixtelin.androidsdk.support.AppAndDeviceDetails;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.NetworkClient;
import com.ixtelin.androidsdk.support.ResponseCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration Manager responsible for loading and parsing various configuration parameters. This is the central place for
 * fetching various configuration parameters.
 */
public class ConfigManager {
    /**
     * Name of the cached config inside the app's files directory; loadConfig reads it and
     * saveConfig overwrites it.
     */
    private static String configFileName  = "config.cfg";

    /**
     * Stays false unless a valid config carries a boolean "enable", so a missing or unparsable
     * config leaves the SDK switched off.
     */
    public boolean sdkEnabled = false;

    private double tickInterval;
    private HashMap<String, JSONObject> monitoringConfigs;
    private HashMap<String, JSONObject> moduleConfigs;
    private NetworkClient networkClient;
    private Boolean fetchAllowed;
    private JSONObject config;
    private boolean offlineMode;
    private int sessionSizeAllowed;
    private int archivePeriod;
    private boolean discardEmptySessions;
    private boolean configDownloaded;
    private String configUrl;
    private HashMap<String, String> servicePaths;
    /**
     * True when init found the cache file; it decides whether the default config is persisted and
     * whether this counts as a first session.
     */
    private boolean loadedFromFile;
    private boolean realTimeActionsEnabled;
    public boolean sendSessionsOnStart;
    public Integer maxSessionTime;
    /**
     * Value read from SharedPreferences in init; it only counts through isFirstSession(), which
     * also requires that no cache file was loaded.
     */
    private boolean isFirstSession;
    /**
     * Set lazily by getStartTime and fixed after that.
     */
    private Date startTime;

    /**
     * The constructor only sets defaults; tickInterval, archivePeriod and sessionSizeAllowed match
     * the built-in config, so they hold even when no config parses.
     */
    public ConfigManager(Boolean fetchAllowed, boolean offlineMode) {
        this.tickInterval = 0.10000000149011612;
        this.archivePeriod = 10;
        this.sessionSizeAllowed = 100;
        this.monitoringConfigs = new HashMap<>();
        this.moduleConfigs = new HashMap<>();
        this.networkClient = new NetworkClient();
        this.fetchAllowed = false;
        this.config = null;
        this.discardEmptySessions = false;
        this.configDownloaded = false;
        this.configUrl = null;
        this.loadedFromFile = false;
        this.offlineMode = false;
        this.sendSessionsOnStart = false;
        this.maxSessionTime = Integer.MAX_VALUE;
        this.isFirstSession = false;
        this.servicePaths = new HashMap<>();
        this.realTimeActionsEnabled = true;
        this.startTime = null;

        this.fetchAllowed = fetchAllowed;
        this.offlineMode = offlineMode;
    }
    /**
     * Order matters: the URL must exist before fetchRemoteConfig, and applyConfig must run before
     * downloadConfigMessages because it sets realTimeActionsEnabled, which gates the download.
     */
    public void init() {
        buildConfigUrl();
        DebugLog.debug("ApxConfig", "init: from Config");
        this.config = loadConfig();
        applyConfig(this.config);
        downloadConfigMessages();
        fetchRemoteConfig();

        // Keys absent from config, or a config that could not be loaded, keep the constructor
        // values, 10 and 100.
        if (config != null) {
            this.archivePeriod = config.optInt("archive_period", this.archivePeriod);
            this.sessionSizeAllowed = config.optInt("session_size_allowed", this.sessionSizeAllowed);
        }

        // On the very first start the key is absent, so the read gives true and false is written
        // back; later starts read false.
        SharedPreferences sharedPreferences = ApxController.getContext().getSharedPreferences("apx_shared_pref", Context.MODE_PRIVATE);
        this.isFirstSession = sharedPreferences.getBoolean("is_first_session", true);
        if(this.isFirstSession) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("is_first_session", false);
            editor.apply();
        }
    }

    /**
     * Puts ConfigKeys.key in place of the <app-id> placeholder to give the POST endpoint used by
     * fetchRemoteConfig.
     */
    private void buildConfigUrl() {
        this.configUrl = "https://server.analytics-sdk.example/v1/api/apps/<app-id>/instances";
        this.configUrl = this.configUrl.replaceAll("<app-id>", ConfigKeys.key);
    }

    /**
     * isValidConfig only checks Monitoring, Modules and tickinterval; each parser below handles
     * its own missing or badly typed keys, so one bad section leaves the others applied.
     */
    private void applyConfig(JSONObject config) {
        if(isValidConfig(config)) {
            parseSdkSwitch(config);
            parseTickInterval(config);
            parseMonitoring(config);
            parseModules(config);
            parseServicePaths(config);
            parseDiscardEmptySessions(config);
            parseSendSessionsOnStart(config);
            parseMaxSessionTime(config);
            parseRealTimeActions(config);
        } else {
            DebugLog.debug("ApxConfig", "Not a valid config!");
        }
    }



    private void parseDiscardEmptySessions(JSONObject config) {
        this.discardEmptySessions = config.optBoolean("discard_empty_sessions", false);
    }

    private void parseSendSessionsOnStart(JSONObject config) {
        this.sendSessionsOnStart = config.optBoolean("send_sessions_on_sdk_start", false);
    }

    /**
     * Without a default, optInt gives 0 when max_session_time is absent or not numeric, replacing
     * the constructor's Integer.MAX_VALUE.
     */
    private void parseMaxSessionTime(JSONObject config) {
        this.maxSessionTime = config.optInt("max_session_time");
    }

    private void parseRealTimeActions(JSONObject config) {
        this.realTimeActionsEnabled = config.optBoolean("real_time_actions_enabled", true);
    }

    /**
     * Any failure, such as an unreadable file or text that is not JSON, yields null; applyConfig
     * then reports an invalid config and the constructor defaults stay.
     */
    private JSONObject loadConfig() {
        JSONObject configJson;
        File file = new File(ApxController.getContext().getFilesDir().getAbsolutePath(), this.configFileName);
        try {
            this.loadedFromFile = file.exists();
            if (this.loadedFromFile) {
                //Config file found. read from file and parse it
                // Convert to string
                String str = readStream(new FileInputStream(file));
                configJson = new JSONObject(str);

            } else {
                //No config file found. Load the default config
                configJson = loadDefaultConfig();

            }
        } catch (Exception e) {
            DebugLog.debug("ApxConfig", "", e);
            configJson = null;
        }
        return configJson;
    }

    private JSONObject loadDefaultConfig() {
        JSONObject configJson;
        String str = new DefaultConfigProvider().getDefaultConfig();
        try {
            configJson = new JSONObject(str);
        } catch (JSONException e) {
            DebugLog.debug("ApxConfig", "", e);
            configJson = null;
        }
        return configJson;
    }

    /**
     * Lines are joined with no separator; the file is written from JSONObject.toString(), which
     * puts everything on one line. On an IOException the text read so far is returned.
     */
    private String readStream(InputStream is) {
        InputStreamReader in = null;
        StringBuilder str = new StringBuilder();
        String line;
        BufferedReader br = null;
        try {
            in = new InputStreamReader(is);
            br = new BufferedReader(in);
            while ((line = br.readLine()) != null) {
                str.append(line);
            }
        } catch (IOException e) {
            DebugLog.debug("ApxConfig", "", e);
        } finally {
            try {
                if (in != null)
                    in.close();
                if (br != null)
                    br.close();
                if (is != null)
                    is.close();
            } catch (IOException e1) {
                DebugLog.debug("ApxConfig", "IOException: ", e1);
            }
        }
        return str.toString();
    }


    /**
     * Method to validate the config file
     *
     * @param config
     * @return true if it has all required fields,
     * else false
     */
    private boolean isValidConfig(JSONObject config) {
        boolean valid = false;
        try {
            if (config != null) {
                // JSONObject.get throws JSONException for a missing key, so if any of the three
                // keys is absent the catch leaves valid false.
                valid = config.get("Monitoring") != null && config.get("Modules") != null
                        && config.get("tickinterval") != null;
            }
        } catch (JSONException e) {
            DebugLog.debug("ApxConfig", "", e);
        }
        return valid;
    }

    /**
     * Method to parse the SDK switch.
     *
     * @param config JSON
     */
    private void parseSdkSwitch(JSONObject config) {
        try {
            // getBoolean throws when "enable" is missing or not boolean; sdkEnabled then keeps its
            // previous value.
            sdkEnabled = config.getBoolean("enable");
        } catch (JSONException e) {
            DebugLog.wtf("ApxConfig", "Invalid Key value pair found in the config file : SDK switch");
        }
    }

    /**
     * Method to parse the monitoring Configs.
     *
     * @param config JSON
     */
    private void parseMonitoring(JSONObject config) {
        try {
            JSONObject monitoringJson = config.getJSONObject("Monitoring");
            Iterator<String> keys = monitoringJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every entry is stored whatever its "enable" value; a value that is not an object
                // throws and stops the loop, keeping the entries already stored.
                JSONObject value = monitoringJson.getJSONObject(key);
                monitoringConfigs.put(key, value);
            }
        } catch (JSONException e) {
            DebugLog.warn("ApxConfig", "Invalid Key value pair found in the config file : monitoring Config");
        }
    }

    /**
     * Method to parse the Modules.
     *
     * @param config JSON
     */
    private void parseModules(JSONObject config) {
        try {
            JSONObject moduleJson = config.getJSONObject("Modules");
            Iterator<String> keys = moduleJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject value = moduleJson.getJSONObject(key);
                // Only enabled modules go into moduleConfigs. A module with no boolean "enable"
                // throws and skips the modules iterated after it.
                boolean isModuleEnabled = value.getBoolean("enable");
                if (isModuleEnabled) {
                    moduleConfigs.put(key, value);
                }
            }
        } catch (JSONException e) {
            DebugLog.warn("ApxConfig", "Invalid Key value pair found in the config file : Issue Identification Modules Config");
        }
    }

    private void parseServicePaths(JSONObject config) {
        try {
            JSONObject servicePathsJson = config.getJSONObject("service_paths");
            Iterator<String> keys = servicePathsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value must be a string; with the default config these are paths such as
                // /v1/api/apps/<key>/sessions.
                String value = servicePathsJson.getString(key);
                servicePaths.put(key, value);
            }
        } catch (JSONException e) {
            DebugLog.warn("ApxConfig", "Invalid Key value pair found in the config file : service paths");
        }
    }

    private void parseTickInterval(JSONObject config) {
        try {
            tickInterval = config.getDouble("tickinterval");
        } catch (JSONException e) {
            DebugLog.warn("ApxConfig", "Invalid Key value pair found in the config file : unable to retrieve tickInterval");
        }
    }

    /**
     * Reads "enable" from the stored Events entry; a missing entry or a non-boolean value gives
     * false.
     */
    public boolean isEventsEnabled() {
        try {
            JSONObject jsonObject = monitoringConfigs.get("Events");
            if (jsonObject != null) {
                return jsonObject.getBoolean("enable");
            }
        } catch (JSONException e) {
            DebugLog.warn("ApxConfig", "Couldn't get json object for key Events");
        }
        return false;
    }

    public double getTickInterval() {
         return tickInterval;
    }

    /**
     * Returns the internal map itself, so changes a caller makes show up here.
     */
    public HashMap getMonitoringConfigs() {
        return monitoringConfigs;
    }

    public HashMap getModuleConfigs() {
        return moduleConfigs;
    }

    /**
     * Null when that module is disabled or absent, because parseModules stores only enabled
     * modules.
     */
    public JSONObject getResponsivenessModuleConfig() {
        return moduleConfigs.get("APXResponsivenessModule");
    }

    public boolean isDiscardEmptySessions() {
        return discardEmptySessions;
    }
    public HashMap<String, String>getServicePaths() {
        return this.servicePaths;
    }

    public int getArchivePeriod() {
        return this.archivePeriod;
    }

    public int getSessionSizeAllowed() {
        return this.sessionSizeAllowed;
    }

    private String getConfigUrl() {
        return configUrl;
    }

    /**
     * installation_date is filled from getSdkIdentifier. A JSONException stops at the failing put,
     * so the body still holds the fields added before it.
     */
    private String buildRequestBody() {
        AppAndDeviceDetails appInfo = ApxController.getInstance().getDeviceDetails();
        JSONObject object = new JSONObject();
        try {
            object.put("device_info", appInfo.getDeviceJson());
            object.put("sdk_version", appInfo.getVersionCode());
            JSONObject app_info = appInfo.getAppInfoJson();
            app_info.put("installation_date", appInfo.getSdkIdentifier());
            object.put("app_info", app_info);
            object.put("user_info", ApxController.getInstance().getUserInfoJson());
        } catch (JSONException e) {
            DebugLog.debug("ApxConfig","", e);
        }
        return object.toString();
    }


    public void setFetchAllowed(Boolean fetchAllowed) {
        this.fetchAllowed = fetchAllowed;
    }

    /**
     * When a fetch can run, the default config is persisted in the callback, after the response;
     * otherwise it is persisted on a background thread. Either way the default config reaches the
     * file on a start without one.
     */
    public void fetchRemoteConfig() {
        if (fetchAllowed && networkClient.isNetworkAvailable()) {
            final String url = getConfigUrl();
            final String body = buildRequestBody();
            networkClient.send(url, "POST", body, new ResponseCallback() {
                @Override
                public void onResponse(Pair<Integer, String> response) {
                    boolean saved = false;
                    try {
                        if(response == null) {
                            DebugLog.warn("ApxConfig", "Unknown Response , URL: "+url+" for -> "+body);
                        } else {

                            Integer responseCode = response.first;
                            if(responseCode == 200) {
                                JSONObject json = new JSONObject(response.second);
                                JSONObject config = json.getJSONObject("details");
                                String status = json.getString("ixtelin_status");
                                boolean success = status.equals("IXTELIN_STATUS_SUCCESS");
                                // The details are saved only when the response reports success and
                                // holds the three required keys; offline mode never overwrites the
                                // cache.
                                if(!offlineMode && success && isValidConfig(config)) {
                                    saved = saveConfig(config.toString());
                                }
                            } else {
                                DebugLog.warn("ApxConfig", "Response Code: " + response.first + ", URL: "+url+ " for ->"+body);
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.debug("ApxConfig", "", e);
                    }

                    // If nothing was saved, and the config in use came from the default, the
                    // default is written so the next start loads from the file.
                    if(!saved && !loadedFromFile && ConfigManager.this.config != null) {
                        saveConfig(ConfigManager.this.config.toString());
                    }
                }
            });
        } else {
            // When a file was loaded there is nothing to persist; otherwise the default config is
            // written off the calling thread.
            if(!loadedFromFile) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if(config!=null) {
                            saveConfig(config.toString());
                        }
                    }
                });
            }
        }
    }

    private void downloadConfigMessages() {
        // Runs only once per instance and only when the config allows real-time actions.
        if(!this.configDownloaded && this.realTimeActionsEnabled) {
            final String url = buildMessageUrl();
            networkClient.send(url, "GET", null, new ResponseCallback() {
                @Override
                public void onResponse(Pair<Integer, String> response) {
                    try {
                        if(response == null) {
                            DebugLog.warn("ApxConfig", "Unknown Response , URL: "+url);
                        } else {

                            Integer responseCode = response.first;
                            if(responseCode == 200) {
                                JSONObject json = new JSONObject(response.second);
                                JSONObject details = json.getJSONObject("details");
                                String status = json.getString("ixtelin_status");
                                boolean success = status.equals("IXTELIN_STATUS_SUCCESS");
                                // A success with an empty messages array does not count as
                                // downloaded, so onMessagesNotDownloaded fires.
                                if(!configDownloaded && success && details.getJSONArray("messages").length()>0) {
                                    DebugLog.debug("ApxConfig", "Config downloaded");
                                    ApxController.getInstance().startRealTimeActions(details);
                                    configDownloaded = true;
                                }
                            } else {
                                DebugLog.warn("ApxConfig", "Response Code: " + response.first + ", URL: "+url);
                            }
                        }

                        // Reached on a null response, a non-200 code or no messages; a parse
                        // exception goes to the catch and skips this call.
                        if(!configDownloaded) {
                            ApxController.getInstance().onMessagesNotDownloaded();
                        }
                    } catch (Exception e) {
                        DebugLog.debug("ApxConfig", "", e);
                    }
                }
            });
        }

    }

    private String buildMessageUrl() {
        final String MESSAGE_CONFIG_URL = "https://server.analytics-sdk.example/v1/message-config/messages?appId=<app-id>&userId=<user-id>";
        // String.replace substitutes the app key and device UUID literally.
        return MESSAGE_CONFIG_URL.replace("<app-id>", ConfigKeys.key)
                .replace("<user-id>", ApxController.getInstance().getDeviceDetails().getDeviceUuid());
    }

    /**
     * Synchronized because the network callback and the AsyncTask can both write the file; returns
     * true only when the write and the close both succeed.
     */
    private synchronized boolean saveConfig(String content) {
        boolean status = false;
        try {
            FileOutputStream fos = ApxController.getContext().openFileOutput(this.configFileName, Context.MODE_PRIVATE);
            fos.write(content.getBytes("UTF-8"));
            fos.close();
            status = true;
        } catch (IOException e) {
            DebugLog.debug("ApxConfig", "", e);
        }
        return status;
    }

    public boolean isFirstSession() {
        // Example: first install with no cache file gives !false && true = true; once a file
        // exists it is false whatever the preference says.
        return !this.loadedFromFile && this.isFirstSession;
    }

    public JSONObject getPackagesConfig() {
        // Null when packages_config is absent or no config was loaded.
        if (this.config == null) {
            return null;
        }
        return this.config.optJSONObject("packages_config");
    }

    public boolean isRealTimeActionsEnabled() {
        return realTimeActionsEnabled;
    }

    public Date getStartTime() {
        if(startTime == null) {
            startTime = new Date();
        }

        return startTime;
    }
}
