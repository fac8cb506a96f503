/*
 * Accumulates call statistics: call count, error count, and average, maximum and minimum duration.
 * count updates them one call at a time, and merge combines another counter into this one.
 * Subclasses supply copy, listAttrs and the collector report that RRData requires.
 */
package com.renrilia.rrm;

import com.renrilia.util.JsonTools;

import java.util.Map;

/**
 * 调用计数器：次数、错误次数及耗时的平均、最大、最小值(毫秒)
 */
public abstract class Counter implements RRData {

  protected String id;

  protected String metricsName;

  protected double durationAvg = 0;

  protected double durationMax = 0;

  protected double durationMin = 0;

  protected long totalTimes = 0;

  protected long errorTimes = 0;

  public Counter(String id, String metricsName) {
    this.id = id;
    this.metricsName = metricsName;
  }

  @Override
  public String getId() {
    return id;
  }

  public String getMetricsName() {
    return metricsName;
  }

  /**
   * 输出的指标名：名称加上测量项，Prometheus名称中不允许的字符换为_
   */
  public String getOutputMetricsName(String name, String measure) {
    // For example, name http.req and measure avg give http_req_avg.
    return (name + "_" + measure).replaceAll("[^a-zA-Z0-9_:]", "_");
  }

  /**
   * 计入一次调用
   */
  public void count(double duration, boolean error) {
    // On the first call, max and min take the duration itself, so their zero start values never
    // appear in results.
    durationMax = totalTimes == 0 ? duration : Math.max(durationMax, duration);
    durationMin = totalTimes == 0 ? duration : Math.min(durationMin, duration);
    // Running mean without storing samples. For example, avg 10 over 2 calls plus a call of 40
    // gives (20 + 40) / 3 = 20.
    durationAvg = (durationAvg * totalTimes + duration) / (totalTimes + 1);
    totalTimes++;
    if (error) {
      errorTimes++;
    }
  }

  @Override
  public void merge(RRData other) {
    if (!(other instanceof Counter)) {
      return;
    }
    Counter o = (Counter) other;
    // Skipping an empty counter keeps the weighted average below from becoming 0/0 when this
    // counter is empty too.
    if (o.totalTimes == 0) {
      return;
    }
    durationMax = totalTimes == 0 ? o.durationMax : Math.max(durationMax, o.durationMax);
    durationMin = totalTimes == 0 ? o.durationMin : Math.min(durationMin, o.durationMin);
    // Weighted by call counts. For example, avg 10 over 2 calls merged with avg 40 over 1 call
    // gives 60 / 3 = 20.
    durationAvg = (durationAvg * totalTimes + o.durationAvg * o.totalTimes) / (totalTimes + o.totalTimes);
    totalTimes += o.totalTimes;
    errorTimes += o.errorTimes;
  }

  @Override
  public void report(Map<String, Object> json) {
    JsonTools.setObject(json, "tms", totalTimes);
    JsonTools.setObject(json, "err", errorTimes);
    JsonTools.setObject(json, "max", durationMax);
    JsonTools.setObject(json, "min", durationMin);
    JsonTools.setObject(json, "avg", durationAvg);
  }
}
