/*
 * Turns per-metric JSON settings into option maps and drives periodic monitoring from ticks.
 * configure parses the settings, then starts monitors: the crash handler is installed if crash
 * monitoring is enabled, and one network-type sample is recorded in the background. Each tick,
 * every enabled metric whose period divides the tick number is handed to the thread pool manager
 * to start monitoring. Both option maps are null until configure has run, so startMonitors and
 * onTick depend on it having been called first.
 */
package com.ixtelin.androidsdk.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.CapabilityConfig;
import com.ixtelin.androidsdk.g.monitors.DiskUsageMonitor;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.MetricSample;
import com.ixtelin.androidsdk.threading.ThreadPoolManager;
import com.ixtelin.androidsdk.timing.TickListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitoringController implements TickListener
{

    /**
     * ENABLE maps to a Boolean and OPT to an Integer tick period.
     */
    public enum Option { ENABLE, OPT }

    private ApxController controller = ApxController.getInstance();

    /**
     * Every metric whose options parsed, enabled or not.
     */
    private HashMap<CapabilityConfig.MetricType, HashMap<Option, Object>> enabledMonitors = null;

    /**
     * Only the enabled metrics; this is the map ticks iterate.
     */
    private HashMap<CapabilityConfig.MetricType, HashMap<Option, Object>> enabledConfigs = null;

    private DiskUsageMonitor diskMonitor = null;

    public void configure(HashMap<String, JSONObject> config, double tickInterval) throws Exception
    {
        parseConfig(config);

        startMonitors();

    }

    /**
     * Parses the per-metric monitor config into option maps.
     */
    private void parseConfig(HashMap<String, JSONObject> monitorConfig)
    {

        final HashMap<CapabilityConfig.MetricType, HashMap<Option, Object>> monitorInfo = new HashMap<>();

        enabledConfigs = new HashMap<>();

        for (Map.Entry<String, JSONObject> entry : monitorConfig.entrySet())
        {
            HashMap<Option, Object> optionsMap;

            JSONObject jsonObject;

            // The metric type may be null, as the later null checks allow; such an entry is still
            // stored under a null key.
            CapabilityConfig.MetricType metricType = CapabilityConfig.getMetricType(entry.getKey());

            optionsMap = new HashMap<>();

            jsonObject = entry.getValue();

            try
            {
                // A missing or non-boolean "enable" throws, leaving the map empty so the entry is
                // skipped; {"enable":true,"opt":5} yields ENABLE=true, OPT=5.
                boolean enable = jsonObject.getBoolean("enable");

                optionsMap.put(Option.ENABLE, enable);

                if (jsonObject.has("opt"))
                {
                    // If "opt" is present but not an integer, the catch below leaves ENABLE alone
                    // in the map, so the metric is enabled but never due.
                    int opt = jsonObject.getInt("opt");

                    optionsMap.put(Option.OPT, opt);
                }

            }
            catch (JSONException e)
            {
                DebugLog.debug("ApxMonitoringController", "", e);
            }

            if (!optionsMap.isEmpty()){

                monitorInfo.put(metricType, optionsMap);

                // ENABLE is present whenever the map is non-empty, since it is the first option
                // put.
                boolean enable = (boolean)optionsMap.get(Option.ENABLE);

                if (enable){

                    if (metricType != null && metricType.equals(CapabilityConfig.MetricType.DISK))
                    {
                        // Created only when DISK is enabled; otherwise getDiskMonitor keeps
                        // returning whatever was set before.
                        diskMonitor = new DiskUsageMonitor();
                    }

                    enabledConfigs.put(metricType, optionsMap);

                }

            }


        }

        enabledMonitors = monitorInfo;

    }

    public void startMonitors() throws Exception
    {

        // Reads the full map, so a CRASHES entry with enable false is found but skipped.
        HashMap<Option, Object> crashInfo = enabledMonitors.get(CapabilityConfig.MetricType.CRASHES);

        if (crashInfo != null && (boolean) crashInfo.get(Option.ENABLE)){

            // Repeated configure calls do not reinstall the handler, since install only acts the
            // first time.
            CrashMonitor.install();

        }

        reportNetworkType();

    }

    private String networkType()
    {

        // Result: "WIFI", a 2G/3G/4G/"unknown" label by mobile subtype, "DISCONNECTED" with no
        // connected network, or null for a connected type that is neither Wi-Fi nor mobile.
        ConnectivityManager cm = (ConnectivityManager) ApxController.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network = cm.getActiveNetworkInfo();

        String networkType = null;

        if (network != null && network.isConnected())
        {
            if (network.getType() == ConnectivityManager.TYPE_WIFI)
            {
                networkType = "WIFI";
            }
            else if (network.getType() == ConnectivityManager.TYPE_MOBILE)
            {

                switch (network.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    // For example, an HSPA+ subtype is labeled "3G".
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "4G";
                        break;
                    default:
                        networkType = "unknown";
                }

            }
        }
        else
        {
            networkType = "DISCONNECTED";
        }

        return networkType;
    }

    private void reportNetworkType()
    {

        // The connectivity query and sample recording run on an AsyncTask background thread, not
        // the caller's thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                long sessionTime = controller.getSessionTime();

                MetricSample sample = new MetricSample(CapabilityConfig.MetricType.NETWORK_TYPE, networkType(), sessionTime);

                controller.addSample(sessionTime, sample);
            }
        });
    }

    @Override
    public void onTick(long tickNumber)
    {

        // Failures are logged so the tick listener itself does not throw.
        try
        {
            dispatchTicks(tickNumber);
        }
        catch (Exception ex)
        {
            DebugLog.debug("ApxMonitoringController", "", ex);

        }
    }

    /**
     * With OPT 5, ticks 5 and 10 are due and 7 is not; tick 0 is due for any OPT, a metric without
     * OPT is never due, and an OPT of 0 makes the modulo throw ArithmeticException, which onTick
     * logs.
     */
    private boolean isDue(HashMap<Option, Object> opts, long tick)
    {
        boolean result = false;
        if (opts.containsKey(Option.OPT))
        {
            result = tick % (int) opts.get(Option.OPT) == 0;
        }
        return result;
    }

    private void dispatchTicks(long tick)
    {

        // Iterates only enabled metrics, using raw types with casts back to the option map and
        // metric type.
        Set isMetrics = enabledConfigs.entrySet();

        Iterator it = isMetrics.iterator();

        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();

            boolean isDue = isDue((HashMap<Option, Object>)entry.getValue(), tick);

            if (isDue)
            {
                CapabilityConfig.MetricType configName = (CapabilityConfig.MetricType)entry.getKey();

                // Entries stored under a null metric type are skipped.
                if (configName != null) {

                    ThreadPoolManager.startMonitoring(configName, tick);

                }

            }
        }

    }

    public DiskUsageMonitor getDiskMonitor() {
        return diskMonitor;
    }

}
