/*
 * Measures this app's on-disk footprint in MiB for three locations: the cache directory, the files
 * directory and the installed package source. It packs the figures into a JSON object and reports
 * it to ApxController as one DISK sample. report is the only entry point and recomputes everything
 * on each call.
 */
package com.ixtelin.androidsdk.g.monitors;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.CapabilityConfig;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.MetricSample;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DiskUsageMonitor {
    private JSONObject collectDiskUsage() {
        Context context  = ApxController.getContext();
        ApplicationInfo appInfo  = context.getApplicationInfo();

        File cache = context.getCacheDir();
        // Dividing bytes by 1024*1024 gives MiB, for example 3,145,728 bytes becomes 3.0.
        double cacheSize = sizeOf(cache)/(1024d*1024d);

        DebugLog.debug("APXDiskUsageMonitor", "cacheSize: "+cacheSize);
        File data = context.getFilesDir();
        double filesSize = sizeOf(data)/(1024d*1024d);

        DebugLog.debug("APXDiskUsageMonitor", "filesSize: "+filesSize);
        File src = new File(appInfo.sourceDir);
        double srcSize = sizeOf(src)/(1024d*1024d);

        DebugLog.debug("APXDiskUsageMonitor", "srcSize: "+srcSize);

        JSONObject jInfo=new JSONObject();
        try{
            jInfo.put("data_size", filesSize);
            jInfo.put("cache_size",cacheSize);
            jInfo.put("app_size",srcSize);
            // The total counts the files directory and the package source only; cache_size is left
            // out.
            jInfo.put("total_size",  filesSize + srcSize);
        } catch (JSONException e) {
            DebugLog.debug("APXDiskUsageMonitor", "", e);
        }

        return jInfo;
    }

    /**
     * Sums file lengths recursively. When listFiles returns null, as it does for a plain file such
     * as the package source, the path's own length is used instead.
     */
    private long sizeOf(File dir) {
        File[] files = dir.listFiles();
        long usage = 0;
        if(null != files){
            for(File f : files)
            {
                if(f.isDirectory())
                    usage += sizeOf(f);
                else
                    usage += f.length();

            }
        }
        else{
            usage = dir.length();
        }
        return usage;

    }

    public void report(long timestamp){
        JSONObject jDiskUsage = collectDiskUsage();
        MetricSample ms = new MetricSample(CapabilityConfig.MetricType.DISK, jDiskUsage.toString(), timestamp);
        ApxController.getInstance().addSample(timestamp, ms);
    }
}
