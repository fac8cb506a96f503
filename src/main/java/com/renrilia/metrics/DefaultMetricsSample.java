/*
 * Mutable metrics sample holding an id, a label set created on demand and a numeric value that
 * starts at 0.
 */
package com.renrilia.metrics;

import com.renrilia.settings.DefaultProperties;
import com.renrilia.settings.Properties;

/**
 * 缺省的指标样本
 */
public class DefaultMetricsSample implements MetricsSample {

  protected String id;

  protected Properties labels = null;

  protected double value = 0;

  public DefaultMetricsSample(String id) {
    this.id = id;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public Properties getLabels(boolean create) {
    // Labels stay null until a caller asks with create true, so callers passing false must handle
    // null.
    if (labels == null && create) {
      labels = new DefaultProperties();
    }
    return labels;
  }

  @Override
  public void setValue(double value) {
    this.value = value;
  }

  @Override
  public double getValue() {
    return value;
  }
}
