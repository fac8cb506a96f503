/*
 * Contract for a named metric value with optional labels, written through setValue and read back
 * through getValue.
 */
package com.renrilia.metrics;

import com.renrilia.settings.Properties;

/**
 * 指标样本：名称、标签和值
 */
public interface MetricsSample {

  String getId();

  /**
   * 获取标签集，没有时按create创建
   */
  Properties getLabels(boolean create);

  void setValue(double value);

  double getValue();
}
