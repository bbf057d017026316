/*
 * Reports this app's network traffic counters from Android TrafficStats for the process uid as a
 * JSON string, or the text UNSUPPORTED when the platform returns -1 for bytes received or sent.
 */
package com.ixtelin.androidsdk.metrics.system;

import android.net.TrafficStats;

import com.ixtelin.androidsdk.support.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficMonitor {

    /**
     * Static, so the observed byte minimums and maximums are shared by every instance; minimums
     * start at Long.MAX_VALUE so that the first reading replaces them.
     */
    private static long minRxBytes = Long.MAX_VALUE;
    private static long maxRxBytes = 0;
    private static long minTxBytes = Long.MAX_VALUE;
    private static long maxTxBytes = 0;
    private static final String TAG = "Ixtelin" + TrafficMonitor.class.getSimpleName();
    private int uid;

    public TrafficMonitor() {
        uid = android.os.Process.myUid();
    }

    public String getTrafficInfo() {
        DebugLog.info(TAG, "get traffic information");

        long rxBytes = TrafficStats.getUidRxBytes(uid);
        long txBytes = TrafficStats.getUidTxBytes(uid);
        long rxPkts = TrafficStats.getUidRxPackets(uid);
        long txPkts = TrafficStats.getUidTxPackets(uid);

        DebugLog.debug("NetworkInfo", "Downloaded Data: " + rxBytes + " bytes");
        DebugLog.debug("NetworkInfo", "Uploaded Data: " + txBytes + " bytes");

        String trafficInfo;

        // Packet counts are not checked for -1; only the byte counters decide support.
        if (rxBytes == -1 || txBytes == -1) {
            return "UNSUPPORTED";
        } else {

            minRxBytes = (rxBytes < minRxBytes) ? rxBytes : minRxBytes;
            maxRxBytes = (rxBytes > maxRxBytes) ? rxBytes : maxRxBytes;
            minTxBytes = (txBytes < minTxBytes) ? txBytes : minTxBytes;
            maxTxBytes = (txBytes > maxTxBytes) ? txBytes : maxTxBytes;

            JSONObject json = new JSONObject();
            try {
                json.put("received_bytes", rxBytes);
                json.put("sent_bytes", txBytes);
                json.put("received_packets", rxPkts);
                json.put("sent_packets", txPkts);
            } catch (JSONException e) {
                DebugLog.debug(TAG, "", e);
            }
            trafficInfo = json.toString();
        }
        return trafficInfo;
    }

    /**
     * Reads the counter live on each call and does not update the tracked minimum or maximum.
     */
    public long getReceivedBytes() {
        return TrafficStats.getUidRxBytes(uid);
    }

}
