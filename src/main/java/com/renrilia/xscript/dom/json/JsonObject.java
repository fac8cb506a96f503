/*
 * Script document node backed by a map, which is kept by reference, not copied.
 */
package com.renrilia.xscript.dom.json;

import com.renrilia.xscript.dom.XsObject;

import java.util.Map;

/**
 * 以Map为内容的JSON文档节点
 */
public class JsonObject implements XsObject {

  protected final String tag;

  protected final Map<String, Object> content;

  public JsonObject(String tag, Map<String, Object> content) {
    this.tag = tag;
    this.content = content;
  }

  @Override
  public String getTag() {
    return tag;
  }
}
