/*
 * Sink that receives one metrics sample at a time, together with a property set.
 */
package com.renrilia.metrics;

import com.renrilia.settings.Properties;

/**
 * 指标搜集器
 */
public interface MetricsCollector {
  void output(MetricsSample sample, Properties p);
}
