/*
 * Typed setters for a JSON-like map; each is a plain put, so an existing key is overwritten.
 */
package com.renrilia.util;

import java.util.Map;

/**
 * 向JSON对象(Map)写入值
 */
public class JsonTools {

  private JsonTools() {
  }

  public static void setString(Map<String, Object> json, String id, String value) {
    json.put(id, value);
  }

  public static void setInt(Map<String, Object> json, String id, int value) {
    json.put(id, value);
  }

  public static void setObject(Map<String, Object> json, String id, Object value) {
    json.put(id, value);
  }
}
