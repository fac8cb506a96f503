/*
 * Describes a keyed store of string values organized by group and then key, with wildcard listing
 * and one expiry time per object that callers check against their own clock.
 */
package com.renrilia.load;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 按分组(group)和键(key)存放字符串值的对象，可设置过期时间
 */
public interface HashObject {

  String getId();

  /**
   * 最近修改的时间
   */
  long getTimestamp();

  /**
   * With overwrite false, any value already stored under the key is kept.
   */
  void hSet(String group, String key, String value, boolean overwrite);

  String hGet(String group, String key, String dftValue);

  boolean hExist(String group, String key);

  /**
   * 获取分组中键与condition(通配符)匹配的键值对
   */
  List<Pair<String, String>> hGetAll(List<Pair<String, String>> result, String group, String condition);

  int hLen(String group);

  /**
   * Adds matching keys to result and returns that same list.
   */
  List<String> hKeys(List<String> result, String group, String condition);

  void hDel(String group, String key);

  void hDel(String group);

  boolean isExpired(long now);

  /**
   * 立即过期
   */
  void expire(long now);

  /**
   * 在指定时间过期
   */
  void expireAt(long now, long time);

  /**
   * 在ttl毫秒后过期
   */
  default void expireAfter(long now, long ttl) {
    // Turns a relative ttl into an absolute time; for example, now 1000 with ttl 500 expires at
    // 1500, and a very large ttl can overflow to a negative time.
    expireAt(now, now + ttl);
  }
}
