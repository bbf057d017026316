/*
 * Fronts the core controller: each call either forwards at once when enabled or, while queueing is
 * allowed, wraps the same call in a Runnable on a pending queue. A new proxy starts disabled but
 * queueing, so calls made before setEnabled(true) are buffered and then handed to
 * AsyncTask.execute in arrival order. setEnabled(false) turns off both forwarding and queueing and
 * discards anything pending, so later calls are dropped until the proxy is enabled again. Several
 * calls capture the session time when made, so a buffered event keeps its original timestamp.
 */
package com.ixtelin.androidsdk;

import android.os.AsyncTask;

import com.ixtelin.androidsdk.support.DebugLog;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ProxyController {

  /* Forwards calls to the core controller; while not enabled, calls are queued
   * and run once enabled.
   */

  private static ProxyController instance;
  private boolean enabled;
  private ApxController core;
  private boolean queueWhenDisabled;
  private BlockingQueue<Runnable> pending;
  private Date createdAt;

  private ProxyController(boolean isLive) {
    DebugLog.debug("ApxProxyController", "Proxy Controller Constructor");
    createdAt = new Date();
    core = ApxController.getInstanceWithDebug(isLive);
    pending = new LinkedBlockingQueue<>();
    enabled = false;
    queueWhenDisabled = true;
  }

  /**
   * Replaces any existing instance on every call, so a second create discards the first proxy's
   * queue and state.
   */
  static ProxyController create(boolean isLive) {
    instance = new ProxyController(isLive);
    return instance;
  }

  /**
   * Lazily creates a live proxy (isLive true) on first use if create was never called.
   */
  public static ProxyController getInstance() {
    return instance != null ? instance : create(true);
  }

  private void enqueue(Runnable r) {
    pending.add(r);
  }

  /**
   * Forwards directly even while disabled; nothing is queued.
   */
  public void flush() {
    core.markAsSecondaryProcess();
  }

  void logEvent(final String name) {
    // Time is read now, not when a queued runnable runs, so buffered calls keep the moment they
    // were made.
    final long time = core.getSessionTime();
    if (enabled) {
      core.setCurrentActivityName(time, name);
    } else if (queueWhenDisabled) {
      enqueue(
          new Runnable() {
            @Override
            public void run() {
              core.setCurrentActivityName(time, name);
            }
          });
    }
  }

  void logError(final String category, final HashMap<String, String> info, final Exception err) {
    final long time = core.getSessionTime();
    if (enabled) {
      core.trackError(time, category, info, err);
    } else if (queueWhenDisabled) {
      enqueue(
          new Runnable() {
            @Override
            public void run() {
              core.trackError(time, category, info, err);
            }
          });
    }
  }

  void logTimedEvent(final String key, final HashMap<String, String> parameters) {
    final long time = core.getSessionTime();
    if (enabled) {
      core.trackScreen(time, key);
    } else if (queueWhenDisabled) {
      enqueue(
          new Runnable() {
            @Override
            public void run() {
              core.trackScreen(time, key);
            }
          });
    }
  }

  /**
   * Forwards the message as the custom user id; no session time is captured.
   */
  void logMessage(final String message) {
    if (enabled) core.setCustomUserId(message);
    else if (queueWhenDisabled) {
      enqueue(
          new Runnable() {
            @Override
            public void run() {
              core.setCustomUserId(message);
            }
          });
    }
  }

  /**
   * The category is passed on as a user property.
   */
  void logWarning(final String category) {
    if (enabled) core.setUserProperty(category);
    else if (queueWhenDisabled) {
      enqueue(
          new Runnable() {
            @Override
            public void run() {
              core.setUserProperty(category);
            }
          });
    }
  }

  /**
   * The message is forwarded as the device registration token.
   */
  void logInfo(final String message) {
    if (enabled) core.setDeviceRegistrationToken(message);
    else if (queueWhenDisabled) {
      enqueue(
          new Runnable() {
            @Override
            public void run() {
              core.setDeviceRegistrationToken(message);
            }
          });
    }
  }

  void logScaledEvent(final String identifier, final HashMap<String, String> extra) {
    // Example: session time 20 with offset 1.5 gives 30.0. The scaled time is fixed at call time,
    // so an offset changed before the queue drains does not affect it.
    final double time = core.getSessionTime();
    final double os_time = time * core.getTimeOffset();
    if (enabled) {
      core.trackMetric(os_time, identifier, extra);
    } else if (queueWhenDisabled) {
      enqueue(
          new Runnable() {
            @Override
            public void run() {
              core.trackMetric(os_time, identifier, extra);
            }
          });
    }
  }

  void logCustomEvent(
      final String identifier,
      final String activityName,
      final HashMap<String, String> parameters) {
    if (enabled) {
      core.trackSessionEvent(identifier, activityName, parameters);
    } else if (queueWhenDisabled) {
      enqueue(
          new Runnable() {
            @Override
            public void run() {
              core.trackSessionEvent(identifier, activityName, parameters);
            }
          });
    }
  }

  void logObjectEvent(
      final String identifier, final String info, final HashMap<String, Object> event) {
    final long time = core.getSessionTime();
    if (enabled) {
      core.updateEventView(time, identifier, info, event);
    } else if (queueWhenDisabled) {
      enqueue(
          new Runnable() {
            @Override
            public void run() {
              core.updateEventView(time, identifier, info, event);
            }
          });
    }
  }

  /**
   * Enabling also re-enables queueing, which only matters once the proxy is disabled again;
   * disabling clears both flags, so later calls are neither forwarded nor kept.
   */
  void setEnabled(boolean enabled) {
    this.enabled = enabled;
    this.queueWhenDisabled = enabled;
    if (enabled) {
      drainQueue();
    } else {
      pending.clear();
    }
  }

  void setUserProperties(final HashMap<String, String> info) {
    // A null map is ignored whether or not the proxy is enabled.
    if (info == null) return;

    if (enabled) {
      core.setUserCustomInfo(info);
    } else if (queueWhenDisabled) {
      enqueue(
          new Runnable() {
            @Override
            public void run() {
              core.setUserCustomInfo(info);
            }
          });
    }
  }

  void flushEvents() {
    if (enabled) {
      core.enableTracking();
    } else if (queueWhenDisabled) {
      enqueue(
          new Runnable() {
            @Override
            public void run() {
              core.enableTracking();
            }
          });
    }
  }

  /**
   * The parameter shadows the field, so the gate reads this.enabled while the value forwarded is
   * the argument.
   */
  void setTracking(final boolean enabled) {
    if (this.enabled) {
      core.setLifecycleEnabled(enabled);
    } else if (queueWhenDisabled) {
      enqueue(
          new Runnable() {
            @Override
            public void run() {
              core.setLifecycleEnabled(enabled);
            }
          });
    }
  }

  /**
   * poll returns null once the queue is empty, which ends the loop. AsyncTask.execute uses the
   * serial executor, so queued calls run one at a time, in queue order, off the caller's thread.
   */
  private void drainQueue() {
    while (true) {
      Runnable runnable = pending.poll();
      if (runnable == null) {
        return;
      }
      AsyncTask.execute(runnable);
    }
  }
}
