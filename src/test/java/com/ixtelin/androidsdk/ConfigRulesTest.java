/*
 * Robolectric tests that either write a config into the app's files folder or serve one from the
 * test config server. Each then starts the SDK and inspects ConfigManager through the reflective
 * get helper, or reads config.cfg back. The helpers poll with await until the cached text or the
 * switched-off state appears.
 */
package com.ixtelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.ixtelin.androidsdk.config.ConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * How the SDK config is read, cached and replaced.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest extends SdkTestSupport {

    private String cachedConfig() throws Exception {
        File cache = new File(app.getFilesDir(), "config.cfg");
        // The \\A delimiter makes next() return the whole file as one token. A missing file reads
        // as empty, so contains checks simply fail until the file is written.
        return cache.exists() ? new Scanner(cache).useDelimiter("\\A").next() : "";
    }

    private void awaitCached(final String text) {
        await("config cached", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return cachedConfig().contains(text);
            }
        });
    }

    private static boolean switchedOff() throws Exception {
        Object proxy = get(ProxyController.class, "instance");
        // True once ProxyController has an instance whose queueWhenDisabled flag is false.
        return proxy != null && !(Boolean) get(proxy, "queueWhenDisabled");
    }

    @Test
    public void theCachedConfigSetsTheSdksValuesAndDropsDisabledModules() throws Exception {
        cacheConfig(defaultConfigWith("\"archive_period\": 5", "\"session_size_allowed\": 50",
                "\"Modules\": {\"APXHealthModule\": {\"enable\": false}, \"APXUserBehaviourModule\": {\"enable\": true,"
                        + " \"observations\": [], \"observation_params\": {\"launch_issue_time\": 30}}}"));
        ConfigManager config = (ConfigManager) get(startSdk(), "appConfig");
        assertEquals(5, config.getArchivePeriod());
        assertEquals(50, config.getSessionSizeAllowed());
        assertTrue(config.getModuleConfigs().containsKey("APXUserBehaviourModule"));
        assertFalse(config.getModuleConfigs().containsKey("APXHealthModule"));
        // Modules lists no responsiveness module, so its config is null; NetworkStrength is
        // expected from the monitoring section built by defaultConfigWith.
        assertNull(config.getResponsivenessModuleConfig());
        assertTrue(config.getMonitoringConfigs().containsKey("NetworkStrength"));
        assertFalse(config.isFirstSession());
    }

    @Test
    public void aCorruptCachedConfigKeepsTheSdkOffUntilTheServerReplacesIt() throws Exception {
        cacheConfig("{\"Monitoring\": ");
        servers.config.setConfig(appKey, JsonParser.parseString(defaultConfigWith("\"archive_period\": 9")).getAsJsonObject());
        IxtelinSDK.initialize(appKey, app);
        await("switched off", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return switchedOff();
            }
        });
        // The config given to the server has a space after the colon and the awaited text has
        // none, so this matches the config as it was written to the cache, not the text handed to
        // the server.
        awaitCached("\"archive_period\":9");
        // After the restart the SDK starts from the cache, so an archive period of 9 shows that
        // the server config replaced the corrupt one.
        restartProcess();
        ConfigManager config = (ConfigManager) get(startSdk(), "appConfig");
        assertEquals(9, config.getArchivePeriod());
    }

    @Test
    public void onlyASuccessfulValidServerConfigIsCached() throws Exception {
        JSONObject invalid = new JSONObject(defaultConfigWith("\"archive_period\": 3"));
        invalid.remove("Modules");
        servers.config.setConfig(appKey, JsonParser.parseString(invalid.toString()).getAsJsonObject());
        startSdk();
        // the first run caches the default config instead
        awaitCached("APXHealthModule");
        assertFalse(cachedConfig().contains("\"archive_period\":3"));
        // The cache must hold a config whose top-level enable is true, not the server config with
        // archive_period 3.
        assertTrue(new JSONObject(cachedConfig()).getBoolean("enable"));
    }
}
