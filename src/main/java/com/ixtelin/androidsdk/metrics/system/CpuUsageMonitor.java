/*
 * Samples cumulative CPU time counters from the Linux proc filesystem and turns the change between
 * two samples into percentages. Each getCpuUsage call rereads the stat file for the given pid and
 * the system-wide stat file. It compares them with the snapshot kept from the last accepted call,
 * then stores the new readings as the next baseline. The first call only records a baseline and
 * reports zeros.
 */
package com.ixtelin.androidsdk.metrics.system;

import android.content.Context;

import com.ixtelin.androidsdk.support.DebugLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class CpuUsageMonitor {

    private static final String TAG = "Apx" + CpuUsageMonitor.class.getSimpleName();
    private long processSystem;
    private long processUser;
    private long processTotal;
    /**
     * One entry per cpu line of the system stat file, in file order; index 0 is the aggregate line
     * covering all cores.
     */
    private ArrayList<Long> cpuIdle;
    private ArrayList<Long> cpuTotal;
    private int pid;
    private ArrayList<String> results;

    private ArrayList<Long> prevCpuTotal;
    private ArrayList<Long> prevCpuIdle;
    private ArrayList<String> usageLabels;
    private long prevProcessSystem;
    private long prevProcessUser;
    private long prevProcessTotal;

    public CpuUsageMonitor(final Context context, final int pid) {
        cpuIdle = new ArrayList<>();
        cpuTotal = new ArrayList<>();
        results = new ArrayList<>();
        prevCpuTotal = new ArrayList<>();
        prevCpuIdle = new ArrayList<>();
        usageLabels = new ArrayList<>();
        this.pid = pid;
    }

    /**
     * Reads cumulative user and system time for the pid, then always chains to readCpuStat so both
     * snapshots are taken together; if the file cannot be opened or read, the process fields keep
     * their previous values.
     */
    private void readProcessStat() {
        final String file = "/proc/" + Integer.toString(this.pid) + "/stat";
        RandomAccessFile mReader;
        try {
            mReader = new RandomAccessFile(file, "r");

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.setLength(0);

            String line = null;

            while ((line = mReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            // The process stat file is a single line, so splitting on spaces gives the fields in
            // order; stat field numbers are 1-based, hence index 13 for field 14.
            String[] tokens = stringBuilder.toString().split(" ");

            // fields 14 (utime) and 15 (stime) of /proc/<pid>/stat
            processTotal = Long.parseLong(tokens[13]) + Long.parseLong(tokens[14]);
            processUser = Long.parseLong(tokens[13]);
            processSystem = Long.parseLong(tokens[14]);
            mReader.close();
        } catch (FileNotFoundException ex) {
            DebugLog.warn(TAG, "FileNotFoundException: " + ex.getMessage());
        } catch (IOException ex) {
            DebugLog.debug(TAG, "", ex);
        }
        readCpuStat();
    }

    /**
     * Appends to cpuIdle and cpuTotal, so getCpuUsage must clear them first; reading stops at the
     * first line not starting with cpu, because the per-CPU lines come first in the file.
     */
    private void readCpuStat() {
        RandomAccessFile mReader;
        try {
            mReader = new RandomAccessFile("/proc/stat", "r");

            String line = null;
            while ((line = mReader.readLine()) != null) {
                if (line.startsWith("cpu")) {
                    String[] tokens = line.split("\\s+");
                    // column 4 is idle time; columns 1-7 sum to total time
                    cpuIdle.add(Long.parseLong(tokens[4]));
                    cpuTotal.add(Long.parseLong(tokens[1]) +
                            Long.parseLong(tokens[2]) +
                            Long.parseLong(tokens[3]) +
                            Long.parseLong(tokens[4]) +
                            Long.parseLong(tokens[6]) +
                            Long.parseLong(tokens[5]) +
                            Long.parseLong(tokens[7]));
                } else {
                    break;
                }
            }
            mReader.close();
        } catch (IOException ex) {
            DebugLog.debug(TAG, "", ex);
        }
    }

    /**
     * Returns user, system and process CPU percentages followed by the overall system usage, as
     * US-style strings. The same list object is returned on every call and is cleared at the start
     * of the next one; it stays empty when the new sample is rejected.
     */
    public ArrayList<String> getCpuUsage() {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);

        results.clear();
        cpuIdle.clear();
        cpuTotal.clear();
        usageLabels.clear();

        String processCPUUsage = "0";
        String userCPUUsage = "0";
        String systemCPUUsage = "0";

        readProcessStat();

        try {
            if (prevCpuTotal != null && prevCpuTotal.size() > 0) {
                // The process share is the process time delta over the aggregate total delta, for
                // example 50 process ticks against 400 total ticks gives 0.125, formatted as
                // 12.50.
                processCPUUsage = decimalFormat.format(((double) (processTotal - prevProcessTotal) / (cpuTotal.get(0) -
                        prevCpuTotal.get(0))) * 100);

                userCPUUsage = decimalFormat.format(((double) (processUser - prevProcessUser) / (cpuTotal.get(0) -
                        prevCpuTotal.get(0))) * 100);

                systemCPUUsage = decimalFormat.format(((double) (processSystem - prevProcessSystem) / (cpuTotal.get(0) -
                        prevCpuTotal.get(0))) * 100);

                // Only indexes present in both snapshots are compared, so a change in the number
                // of cpu lines between samples cannot index past either list.
                int numCores = cpuTotal.size() > prevCpuTotal.size() ? prevCpuTotal.size() : cpuTotal.size();

                for (int i = 0; i < numCores; i++) {
                    String temp = "0.00";

                    // Busy time is total minus idle; a zero total delta leaves the entry at 0.00
                    // instead of dividing by zero.
                    if ((cpuTotal.get(i) - prevCpuTotal.get(i)) > 0) {
                        double percent = ((double) (
                                (cpuTotal.get(i) - cpuIdle.get(i))
                                        - (prevCpuTotal.get(i) - prevCpuIdle.get(i)))
                                / (cpuTotal.get(i) - prevCpuTotal.get(i))) * 100;

                        temp = decimalFormat.format(percent);
                    }

                    // usage per core
                    usageLabels.add(temp);
                }
            } else {
                // Placeholder so that usageLabels.get(0) below has an element on the baseline
                // call.
                usageLabels.add("0");
                // first time. make previous = current
                prevCpuTotal = (ArrayList) cpuTotal.clone();
                prevProcessTotal = processTotal;
                prevProcessUser = processUser;
                prevProcessSystem = processSystem;
                prevCpuIdle = (ArrayList) cpuIdle.clone();

            }

            // A sample is accepted, becoming the new baseline and filling results, only when the
            // process figure and the overall figure both parse as non-negative numbers; otherwise
            // the old baseline is kept for the next call.
            if (isNonNegative(processCPUUsage) && isNonNegative(usageLabels.get(0))) {
                prevCpuTotal = (ArrayList) cpuTotal.clone();
                prevProcessTotal = processTotal;
                prevProcessUser = processUser;
                prevProcessSystem = processSystem;
                prevCpuIdle = (ArrayList) cpuIdle.clone();

                results.add(userCPUUsage);
                results.add(systemCPUUsage);
                results.add(processCPUUsage);

                results.add(usageLabels.get(0));
            }

        }
        catch (Exception ex) {
            DebugLog.debug(TAG, "", ex);
        }

        return results;
    }

    /**
     * False both for text that Double.parseDouble rejects and for negative values.
     */
    private boolean isNonNegative(String s) {
        Double d;
        try {
            d = Double.parseDouble(s);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return (d >= 0) ? true : false;
    }
}
