/*
 * Records one call: start taken at construction from the nanosecond clock, end set by finish, and
 * string tags that also answer variable lookups as a DataProvider.
 */
package com.renrilia.tracing;

import com.renrilia.settings.DataProviderProperties;
import com.renrilia.util.DateTools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一次调用的跟踪记录
 */
public class TraceSpan implements DataProviderProperties.DataProvider {

  protected String name;

  protected TraceContext context;

  protected long startTime = DateTools.getCurrentNanos();

  /**
   * Zero means not yet finished, and getDuration then measures up to the current instant.
   */
  protected long endTime = 0;

  protected final Map<String, String> tags = new ConcurrentHashMap<>();

  public TraceSpan(String name, TraceContext context) {
    this.name = name;
    this.context = context;
  }

  public String getName() {
    return name;
  }

  public TraceContext getContext() {
    return context;
  }

  public void finish() {
    endTime = DateTools.getCurrentNanos();
  }

  /**
   * 耗时(毫秒)
   */
  public double getDuration() {
    // Nanoseconds divided by one million, e.g. start 1000000 and end 3500000 give 2.5 ms.
    return ((endTime > 0 ? endTime : DateTools.getCurrentNanos()) - startTime) / 1000000.0;
  }

  public void setTag(String id, String value) {
    // ConcurrentHashMap rejects null values, so a null value is simply not stored.
    if (value != null) {
      tags.put(id, value);
    }
  }

  public String getTag(String id, String dft) {
    return tags.getOrDefault(id, dft);
  }

  @Override
  public String getValue(String name) {
    return tags.get(name);
  }
}
