/*
 * One measurement stored in a round-robin archive. copy makes the instance a row keeps, and merge
 * folds in data from the same time step. The report methods output the measurement to a collector
 * or to a map, and getId selects the model it belongs to.
 */
package com.renrilia.rrm;

import com.renrilia.metrics.MetricsCollector;
import com.renrilia.settings.Properties;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 轮转归档中的一条测量数据
 */
public interface RRData {

  String getId();

  RRData copy();

  /**
   * 合并同一时间步长内的另一条数据
   */
  void merge(RRData other);

  /**
   * 列出数据的属性
   */
  void listAttrs(List<Pair<String, String>> list);

  /**
   * 向指标搜集器输出
   */
  void report(MetricsCollector collector, Properties p);

  /**
   * 输出测量值
   */
  void report(Map<String, Object> json);
}
