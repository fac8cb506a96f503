/*
 * Round-robin archive of fixed length, where each row holds the start time of one step-aligned
 * bucket and the data merged into it. update either merges into the newest row or appends a copy
 * and trims the oldest rows. Both report methods read under the same lock.
 */
package com.renrilia.rrm;

import com.renrilia.metrics.MetricsCollector;
import com.renrilia.settings.Properties;
import com.renrilia.util.JsonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 轮转归档：固定行数，每行对应一个时间步长，超出行数时丢弃最旧的行
 */
public class RRArchive<T extends RRData> {

  protected String id;

  /**
   * 时间步长(毫秒)
   */
  protected long step;

  protected int rows;

  /**
   * 各行的起始时间及数据，最旧的在前
   */
  protected final LinkedList<Object[]> data = new LinkedList<>();

  public RRArchive(String id, long step, int rows) {
    this.id = id;
    this.step = step;
    this.rows = rows;
  }

  /**
   * 同一步长内的数据合并到当前行，否则新起一行
   */
  @SuppressWarnings("unchecked")
  public synchronized void update(T value, long t) {
    // Aligns t to its bucket start. For example, step 60000 and t 125000 give 120000.
    long time = t - t % step;
    // Only the newest row is compared, so a time that falls in an older bucket starts a new row
    // instead of merging.
    if (!data.isEmpty() && (long) data.getLast()[0] == time) {
      ((T) data.getLast()[1]).merge(value);
      return;
    }
    // Stores copy() of value rather than value itself, because later updates in this step merge
    // into the stored row.
    data.add(new Object[] {time, value.copy()});
    // Keeps at most rows entries by dropping the oldest.
    while (data.size() > rows) {
      data.removeFirst();
    }
  }

  /**
   * 向指标搜集器输出当前行
   */
  public synchronized void report(MetricsCollector collector, Properties p) {
    if (!data.isEmpty()) {
      ((RRData) data.getLast()[1]).report(collector, p);
    }
  }

  /**
   * 输出当前行(row)或所有行(rows)
   */
  public synchronized void report(Map<String, Object> json, boolean current) {
    List<Object> list = new ArrayList<>();
    for (Object[] row : data) {
      Map<String, Object> map = new HashMap<>();
      JsonTools.setObject(map, "t", row[0]);
      ((RRData) row[1]).report(map);
      list.add(map);
    }
    if (current) {
      // An empty archive reports an empty map as row.
      JsonTools.setObject(json, "row", list.isEmpty() ? new HashMap<>() : list.get(list.size() - 1));
    } else {
      JsonTools.setObject(json, "rows", list);
    }
  }
}
