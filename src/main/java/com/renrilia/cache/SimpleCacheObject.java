/*
 * Keeps a cache entry in memory as groups of string key-value maps, creating each group on its
 * first write. Reads on a missing group fall back to the default value or an empty result, and
 * wildcard conditions filter keys through a matcher. Expiry is a single absolute time that
 * isExpired compares with the caller's clock.
 */
package com.renrilia.cache;

import com.renrilia.matcher.CommonMatcher;
import com.renrilia.matcher.MatcherFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 存放在本地内存中的缓存对象
 */
public class SimpleCacheObject implements CacheObject {

  protected String id;

  /**
   * Set at creation and refreshed only by hSet; deletes and expiry leave it unchanged.
   */
  protected long timestamp = System.currentTimeMillis();

  /**
   * 过期时间，0表示不过期
   */
  protected long expireTime = 0;

  /**
   * Both levels are ConcurrentHashMap, so a null group, key or value throws NullPointerException.
   */
  protected final Map<String, Map<String, String>> groups = new ConcurrentHashMap<>();

  public SimpleCacheObject(String id) {
    this.id = id;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public void hSet(String group, String key, String value, boolean overwrite) {
    // computeIfAbsent creates the group atomically, so two first writers end up sharing one map.
    Map<String, String> map = groups.computeIfAbsent(group, k -> new ConcurrentHashMap<>());
    if (overwrite) {
      map.put(key, value);
    } else {
      // An existing value is kept; for example, writing a and then b under one key leaves a.
      map.putIfAbsent(key, value);
    }
    timestamp = System.currentTimeMillis();
  }

  @Override
  public String hGet(String group, String key, String dftValue) {
    Map<String, String> map = groups.get(group);
    // A missing group and a missing key both give dftValue.
    return map == null ? dftValue : map.getOrDefault(key, dftValue);
  }

  @Override
  public boolean hExist(String group, String key) {
    Map<String, String> map = groups.get(group);
    return map != null && map.containsKey(key);
  }

  @Override
  public List<Pair<String, String>> hGetAll(List<Pair<String, String>> result, String group, String condition) {
    CommonMatcher matcher = newMatcher(condition);
    // A missing group reads as an empty map and leaves result unchanged; matches are appended to
    // the caller's list.
    groups.getOrDefault(group, Map.of()).forEach((k, v) -> {
      if (matcher.match(k, null)) {
        result.add(Pair.of(k, v));
      }
    });
    return result;
  }

  @Override
  public int hLen(String group) {
    return groups.getOrDefault(group, Map.of()).size();
  }

  @Override
  public List<String> hKeys(List<String> result, String group, String condition) {
    CommonMatcher matcher = newMatcher(condition);
    for (String key : groups.getOrDefault(group, Map.of()).keySet()) {
      if (matcher.match(key, null)) {
        result.add(key);
      }
    }
    return result;
  }

  @Override
  public void hDel(String group, String key) {
    Map<String, String> map = groups.get(group);
    if (map != null) {
      map.remove(key);
    }
  }

  @Override
  public void hDel(String group) {
    groups.remove(group);
  }

  @Override
  public boolean isExpired(long now) {
    // An expireTime of 0 means the entry never expires; otherwise it counts as expired once now
    // reaches expireTime, so expireTime 1000 is expired at now 1000.
    return expireTime > 0 && now >= expireTime;
  }

  @Override
  public void expire(long now) {
    // Drops all data at once and sets expireTime to now, so isExpired(now) becomes true, unless
    // now is 0 or less.
    groups.clear();
    expireTime = now;
  }

  @Override
  public void expireAt(long now, long time) {
    // now is ignored here; time is absolute, and a value of 0 or less turns expiry off.
    expireTime = time;
  }

  /**
   * 条件为空时匹配所有的键
   */
  protected CommonMatcher newMatcher(String condition) {
    // A null or empty condition becomes *.
    return MatcherFactory.create(StringUtils.defaultIfEmpty(condition, "*"), null);
  }
}
