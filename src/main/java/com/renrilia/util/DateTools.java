/*
 * Monotonic nanosecond clock whose values are meaningful only as differences.
 */
package com.renrilia.util;

/**
 * 时间工具
 */
public class DateTools {

  private DateTools() {
  }

  public static long getCurrentNanos() {
    return System.nanoTime();
  }
}
