/*
 * Estimates app launch time by polling a frame or view-tag count and noting the session time at
 * which that count last changed, treating the screen as settled once it stops changing. Each run()
 * call takes one sample. Once session time passes the threshold, measureLaunch starts a one-shot
 * background thread. That thread adds a process-start correction on older platforms and adjusts
 * for the gap between SDK start and session start. It stores the result as the controller's time
 * offset and reports an error event when the result exceeds the scaled limit.
 */
package com.ixtelin.androidsdk;

import android.os.Process;
import android.view.View;
import android.view.Window;

import com.ixtelin.androidsdk.db.Observation;
import com.ixtelin.androidsdk.metrics.system.ViewTagSummer;
import com.ixtelin.androidsdk.scheduler.ObservationController;
import com.ixtelin.androidsdk.support.DebugLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class LaunchTimeMonitor implements Runnable {
  private ApxController core = ApxController.getInstance();
  private boolean threadStarted = false;
  /**
   * Compared against the controller's session time in run(); separate from getThreshold(), which
   * decides whether a measured launch is reported as an error.
   */
  private long threshold = 50; // session time after which the launch is measured
  /**
   * API levels 18 through 25 inclusive sum window tags; later levels read tags from the current
   * activity's decor view.
   */
  private boolean legacySdk =
      android.os.Build.VERSION.SDK_INT >= 18 && android.os.Build.VERSION.SDK_INT <= 25;
  /**
   * Session time of the most recent sample whose count differed from the one before; stays 0 if
   * the count never changes after the baseline.
   */
  private Long lastChangeTime = 0L;

  private ViewTagSummer frameCounter = new ViewTagSummer();
  private int frameCount = 0;
  private int prevFrameCount = 0;
  private boolean firstRun = true;

  @Override
  public void run() {
    try {
      sampleFrames();
      // A zero count (no window, no decor, or a failed sample) skips the tick entirely, leaving
      // the previous count as the comparison point.
      if (frameCount == 0) {
        return;
      }
      // The first non-zero sample only sets the baseline, so a change can be detected from the
      // next tick on.
      if (firstRun) {
        prevFrameCount = frameCount;
        firstRun = false;
        return;
      }
    } catch (Exception e) {
      firstRun = true;
      return;
    }

    if (frameCount != prevFrameCount) {
      lastChangeTime = core.getSessionTime();
    }

    // Past the threshold, every tick calls measureLaunch, which acts only on its first call, and
    // logs the LaunchTime message. Example: lastChangeTime 30 and time offset 1.5 give a duration
    // of 45.0.
    if (core.getSessionTime() > threshold) {
      measureLaunch(lastChangeTime * core.getTimeOffset());
      trackLaunchTime();
    }

    prevFrameCount = frameCount;
  }

  private void sampleFrames() {
    try {
      if (legacySdk) {
        frameCount = frameCounter.sumWindowTags();
      } else {
        Window window = core.getActivityInfo().getWindow();
        if (window != null) {
          View decor = window.peekDecorView();
          if (decor != null) {
            frameCount = frameCounter.sumViewTags(decor);
          } else {
            DebugLog.warn("LaunchTimeMonitor", "Decor View was NULL");
          }
        } else {
          DebugLog.warn("LaunchTimeMonitor", "Window was NULL");
        }
      }
    } catch (Exception e) {
      DebugLog.debug("LaunchTimeMonitor", "", e);
      // Resetting to zero makes run() skip this tick instead of comparing a stale count.
      frameCount = 0;
    }
  }

  private void trackLaunchTime() {
    core.logCustomMessage("LaunchTime");
  }

  private double getThreshold() {
    ObservationController observationController = core.getObservationController();
    return observationController != null ? observationController.getScaledLaunchIssueTime() : 10.0;
  }

  /**
   * Synchronized together with the threadStarted flag, so only the first call spawns the measuring
   * thread and later calls return at once.
   */
  public synchronized void measureLaunch(final Double duration) {
    if (!threadStarted) {
      threadStarted = true;
      new Thread(
              new Runnable() {
                @Override
                public void run() {
                  try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                  } catch (Exception e) {
                    DebugLog.debug("LaunchTimeMonitor", "", e);
                  }

                  double delta = 0.0;
                  // The process-start delta is added only below API 23, and a negative value is
                  // clamped to zero.
                  if (android.os.Build.VERSION.SDK_INT < 23) { // filter out android 6.0+
                    try {
                      delta = readAppStartSeconds();
                    } catch (IOException e) {
                      e.printStackTrace();
                    } // read APP start
                    if (delta < 0) delta = 0.0;
                  }
                  Date parse =
                      TimeHelper.getInstance()
                          .parseDate(ApxController.getInstance().getSessionData().getSdkStartTime());
                  Date time = ApxController.getInstance().getSessionStartDate();
                  // If the stored SDK start time is missing or unparseable, the session start is
                  // used, which makes the gap zero.
                  long startSec = parse != null ? parse.getTime() : time.getTime();
                  long launchDiffTime =
                      (time.getTime() - startSec) / TimeUnit.SECONDS.toMillis(1);

                  Double launchTime = duration + delta;
                  // Example: duration 45, delta 0 and a gap of 12 s give 45 - 12 = 33; with a gap
                  // of 5 and a launch time of exactly 0, the launch time becomes 5. Otherwise a
                  // gap of 10 or less is ignored.
                  if (launchDiffTime > 10 && (launchTime - launchDiffTime) > 0.0) {
                    launchTime = launchTime - launchDiffTime;
                  } else if (launchDiffTime > 0 && launchTime == 0.0) {
                    launchTime = (double) launchDiffTime;
                  }

                  DebugLog.debug("LaunchTimeMonitor", "=>LAUNCH delta: " + delta + " sec");
                  DebugLog.debug(
                      "LaunchTimeMonitor", "=>LAUNCH duration: " + String.valueOf(duration) + " sec");
                  DebugLog.debug("LaunchTimeMonitor", "=>LAUNCH time: " + launchTime + " sec");

                  // run() here and ProxyController.logScaledEvent multiply session times by this
                  // offset; saving the session state persists it.
                  core.setTimeOffset(launchTime);

                  // save offset
                  core.saveSessionState();

                  // getThreshold falls back to 10.0 when there is no observation controller.
                  if (launchTime > getThreshold()) {
                    reportLaunchError(launchTime);
                  }
                }
              })
          .start();
    }
  }

  private double readAppStartSeconds() throws IOException {
    int currentProccessId = Process.myPid();
    FileReader freader = new FileReader("/proc/" + currentProccessId + "/stat");
    BufferedReader bufferedReader = new BufferedReader(freader);
    String statFileContents = bufferedReader.readLine();
    String[] statContent = statFileContents.split(" ");

    // Index 21 is the 22nd field of the stat line, the process start time in clock ticks since
    // boot. The integer division by 100 below turns ticks into whole seconds, e.g. 12345 ticks
    // gives 123.
    Long startTime = Long.parseLong(statContent[21]);

    bufferedReader.close();
    freader.close();

    // The result is core.startTimeSec minus the process start in seconds; the caller clamps
    // negative results to zero.
    double delta = core.startTimeSec - startTime / 100;

    DebugLog.debug("LaunchTimeMonitor", "The delta of application : " + delta);

    return delta;
  }

  private void reportLaunchError(Double duration) {
    TimeHelper helper = TimeHelper.getInstance();
    long now = System.currentTimeMillis();

    HashMap<String, Object> params = new HashMap<>();
    params.put("launch_time", duration);
    // The observation carries the launch time under launch_time, the current session time, and the
    // wall-clock time formatted by TimeHelper.
    Observation observation =
        new Observation("LaunchTimeError", params, core.getSessionTime(), helper.formatMillis(now));
    core.dispatchEvent("LaunchTimeError", observation);
  }

  public void setThreshold(long time) {
    this.threshold = time;
  }
}
