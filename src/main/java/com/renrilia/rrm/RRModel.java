/*
 * Feeds one measurement into three archives at once. minute keeps 60 one-minute rows (an hour),
 * halfhour keeps 48 rows (a day), and day keeps 30 rows (thirty days). report picks one archive by
 * the cycle key of the request map and writes the result back into the same map.
 */
package com.renrilia.rrm;

import com.renrilia.util.JsonTools;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 轮转模型：同一测量在各周期(minute, halfhour, day)下的归档
 */
public class RRModel<T extends RRData> {

  protected String id;

  protected String dftCycle = "halfhour";

  /**
   * LinkedHashMap keeps the order minute, halfhour, day. The keys are the cycle names.
   */
  protected final Map<String, RRArchive<T>> archives = new LinkedHashMap<>();

  public RRModel(String id) {
    this.id = id;
    archives.put("minute", new RRArchive<>("minute", 60000L, 60));
    archives.put("halfhour", new RRArchive<>("halfhour", 1800000L, 48));
    archives.put("day", new RRArchive<>("day", 86400000L, 30));
  }

  public RRArchive<T> getRRA(String cycle) {
    return archives.get(cycle);
  }

  public void update(T data, long t) {
    for (RRArchive<T> rra : archives.values()) {
      rra.update(data, t);
    }
  }

  /**
   * 按json中的current和cycle(为空时取缺省周期)输出当前行或历史行
   */
  public void report(Map<String, Object> json) {
    // json is both request and response: cycle and current are read from it, then id, cycle and
    // row or rows are written into it.
    String cycle = StringUtils.defaultIfEmpty((String) json.get("cycle"), dftCycle);
    JsonTools.setString(json, "id", id);
    JsonTools.setString(json, "cycle", cycle);
    RRArchive<T> rra = getRRA(cycle);
    // An unknown cycle writes only id and cycle.
    if (rra != null) {
      // Only the string true selects the current row. A Boolean true or any other value gives all
      // rows.
      rra.report(json, "true".equals(json.get("current")));
    }
  }
}
