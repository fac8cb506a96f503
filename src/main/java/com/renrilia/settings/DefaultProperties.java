/*
 * Property set backed by an insertion-ordered map, with every access synchronized on that map.
 * list and asMap therefore return entries in the order they were first set.
 */
package com.renrilia.settings;

import com.renrilia.matcher.CommonMatcher;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 基于Map的变量集
 */
public class DefaultProperties extends AbstractProperties {

  protected final Map<String, Object> values = new LinkedHashMap<>();

  public DefaultProperties() {
    this(null);
  }

  public DefaultProperties(Properties parent) {
    super(parent);
  }

  @Override
  protected String get(String name) {
    synchronized (values) {
      Object value = values.get(name);
      return value == null ? null : value.toString();
    }
  }

  @Override
  protected void set(String name, String value) {
    synchronized (values) {
      // Setting null removes the name, so the next lookup misses locally and moves on to the
      // parent.
      if (value == null) {
        values.remove(name);
      } else {
        values.put(name, value);
      }
    }
  }

  @Override
  public void list(List<Pair<String, String>> result, CommonMatcher excludes) {
    synchronized (values) {
      values.forEach((k, v) -> {
        // A null excludes keeps every entry. Matching is done on the key only.
        if (excludes == null || !excludes.match(k, this)) {
          result.add(Pair.of(k, v.toString()));
        }
      });
    }
  }

  @Override
  public Map<String, Object> asMap() {
    synchronized (values) {
      // The copy is made under the lock, so callers can change it without affecting this set.
      return new LinkedHashMap<>(values);
    }
  }

  @Override
  public void clear() {
    // Clears local values only. The parent is untouched.
    synchronized (values) {
      values.clear();
    }
  }
}
