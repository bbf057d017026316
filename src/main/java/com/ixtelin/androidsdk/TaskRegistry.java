/*
 * Keeps the latest sample per metric type in two maps, one for monitoring tasks and one for
 * observing tasks. register routes an entry by its task type. Null entries, other task types and
 * entries without a result are ignored, and a later result for the same metric type replaces the
 * earlier one. Getters return null for types never registered.
 */
package com.ixtelin.androidsdk;

import com.ixtelin.androidsdk.support.MetricSample;
import com.ixtelin.androidsdk.threading.TaskListener;

import java.util.HashMap;

public class TaskRegistry {

  private HashMap<CapabilityConfig.MetricType, MetricSample> monitoringTasks = new HashMap<>();
  private HashMap<CapabilityConfig.MetricType, MetricSample> observingTasks = new HashMap<>();

  TaskRegistry() {}

  public MetricSample getMonitoringTask(CapabilityConfig.MetricType metricType) {
    return monitoringTasks.get(metricType);
  }

  public MetricSample getObservingTask(CapabilityConfig.MetricType metricType) {
    return observingTasks.get(metricType);
  }

  public void register(TaskListener.TaskEntry taskEntry) {
    if (taskEntry != null) {
      if (taskEntry.type.equals(TaskListener.TaskType.MONITORING_TASK)) {
        addMonitoringTask(taskEntry);
      } else if (taskEntry.type.equals(TaskListener.TaskType.OBSERVING_TASK)) {
        addObservingTask(taskEntry);
      }
    }
  }

  private void addMonitoringTask(TaskListener.TaskEntry taskEntry) {
    if (taskEntry.result != null) {
      monitoringTasks.put(taskEntry.result.metricType, taskEntry.result);
    }
  }

  private void addObservingTask(TaskListener.TaskEntry taskEntry) {
    if (taskEntry.result != null) {
      observingTasks.put(taskEntry.result.metricType, taskEntry.result);
    }
  }
}
