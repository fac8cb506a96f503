/*
 * Gates each call by client and service path. accessStart either admits a call and raises its
 * counters or refuses it, and each admitted call must be paired with one accessEnd so that the
 * in-flight count drops again. The Default implementation keeps one two-slot counter array per
 * "client@path" key in a concurrent map, and it locks on that array for every update and read.
 * report copies the limit and all counters into a JSON-style map.
 */
package com.renrilia.backend;

import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.Configurable;
import com.renrilia.util.JsonTools;
import com.renrilia.util.catalog.Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 访问控制器：按客户端和服务统计调用，限制并发调用数
 */
public interface AccessController extends Configurable {

  /**
   * 开始一次调用
   *
   * @param client 客户端标识(ip)
   * @param path   服务路径
   * @return 是否允许调用
   */
  boolean accessStart(String client, Path path, ServantContext ctx);

  /**
   * 结束一次已允许的调用
   */
  void accessEnd(String client, Path path, ServantContext ctx);

  /**
   * 获取分组，不存在时为null
   */
  AccessController getGroup(String id);

  /**
   * 列出所有分组
   */
  void list(List<AccessController> result);

  /**
   * Fills json with this controller's settings and statistics; the Default version writes id,
   * module, maxThread and an acl list of per-key counters.
   */
  void report(Map<String, Object> json);

  /**
   * 缺省实现：只有一个default分组，每个客户端在每个服务上的并发调用数不超过maxThread
   */
  public static class Default implements AccessController {

    /**
     * Ceiling on in-flight calls for each client and path pair; with 10, the eleventh concurrent
     * call from one client to one path is refused until an earlier one ends.
     */
    protected int maxThread = 10;

    /**
     * Slot 0 counts every admitted call and slot 1 counts calls admitted but not yet ended. No
     * shown method removes entries, so the map grows with each distinct client and path pair.
     */
    protected final Map<String, long[]> stats = new ConcurrentHashMap<>();

    @Override
    public void configure(Properties p) {
      // The key maxThread wins over acl.maxThread, and acl.maxThread in turn falls back to the
      // current value, 10 by default.
      maxThread = PropertiesConstants.getInt(p, "maxThread",
          PropertiesConstants.getInt(p, "acl.maxThread", maxThread));
    }

    @Override
    public boolean accessStart(String client, Path path, ServantContext ctx) {
      // 统计项: [总调用次数, 正在进行的调用数]
      long[] stat = stats.computeIfAbsent(client + "@" + path.getPath(), k -> new long[2]);
      // Locking the shared array makes the limit check and both increments one step, so two
      // threads cannot both take the last free slot.
      synchronized (stat) {
        // A refused call raises neither counter, so the caller must not call accessEnd for it.
        if (stat[1] >= maxThread) {
          return false;
        }
        stat[0]++;
        stat[1]++;
      }
      return true;
    }

    @Override
    public void accessEnd(String client, Path path, ServantContext ctx) {
      // A missing key means accessStart never ran for this pair, so nothing is decremented.
      long[] stat = stats.get(client + "@" + path.getPath());
      if (stat != null) {
        synchronized (stat) {
          stat[1]--;
        }
      }
    }

    @Override
    public AccessController getGroup(String id) {
      // Only the id default resolves; any other id, including null, yields null.
      return "default".equals(id) ? this : null;
    }

    @Override
    public void list(List<AccessController> result) {
      result.add(this);
    }

    @Override
    public void report(Map<String, Object> json) {
      JsonTools.setString(json, "id", "default");
      JsonTools.setString(json, "module", getClass().getName());
      JsonTools.setInt(json, "maxThread", maxThread);
      List<Object> list = new ArrayList<>();
      stats.forEach((k, stat) -> {
        Map<String, Object> item = new HashMap<>();
        // The client is the text before the first '@' and the service is everything after it,
        // which undoes the key built in accessStart.
        JsonTools.setString(item, "client", k.substring(0, k.indexOf('@')));
        JsonTools.setString(item, "service", k.substring(k.indexOf('@') + 1));
        // Reading under the lock gives total and thread values taken at the same moment.
        synchronized (stat) {
          JsonTools.setObject(item, "total", stat[0]);
          JsonTools.setObject(item, "thread", stat[1]);
        }
        list.add(item);
      });
      JsonTools.setObject(json, "acl", list);
    }
  }
}
