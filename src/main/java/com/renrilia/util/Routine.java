/*
 * Runs an action and logs any Exception with the activity name instead of propagating it; Errors
 * still propagate.
 */
package com.renrilia.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行一段过程，失败时只记录日志
 */
public class Routine {

  protected static final Logger LOG = LoggerFactory.getLogger(Routine.class);

  private Routine() {
  }

  public static void run(String activity, Runnable runnable) {
    try {
      runnable.run();
    } catch (Exception ex) {
      LOG.error("{} Failed to run:{}", activity, ex.getMessage(), ex);
    }
  }
}
