/*
 * Process-wide registry of round-robin models, one per measurement id, each created on the first
 * update for its id.
 */
package com.renrilia.rrm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 轮转模型库：每个测量id一个模型
 */
public class RRModelDataBase {

  protected static final RRModelDataBase instance = new RRModelDataBase();

  protected final Map<String, RRModel<RRData>> models = new ConcurrentHashMap<>();

  public static RRModelDataBase get() {
    return instance;
  }

  public RRModel<RRData> getModel(String id) {
    return models.get(id);
  }

  public Collection<RRModel<RRData>> list() {
    // Returns a snapshot copy, so callers can iterate while updates add models.
    return new ArrayList<>(models.values());
  }

  public void update(RRData data, long t) {
    // computeIfAbsent on ConcurrentHashMap creates the model atomically, so concurrent first
    // updates share one model.
    models.computeIfAbsent(data.getId(), RRModel::new).update(data, t);
  }
}
