/*
 * Holds one service's path-style id, display name, implementing module and the properties of its
 * XML node, and offers only getters.
 */
package com.renrilia.backend.description;

import com.renrilia.settings.Properties;
import com.renrilia.util.JsonTools;

import java.util.Map;

/**
 * 服务描述
 */
public class ServiceDescription {

  /**
   * 服务路径，例如/core/Who
   */
  protected String id;

  protected String name;

  protected String module;

  /**
   * 服务XML节点的属性
   */
  protected Properties properties;

  public ServiceDescription(String id, String name, String module, Properties properties) {
    this.id = id;
    this.name = name;
    this.module = module;
    this.properties = properties;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getModule() {
    return module;
  }

  public Properties getProperties() {
    return properties;
  }

  /**
   * Writes only id, name and module; the properties are left out of the report.
   */
  public void report(Map<String, Object> json) {
    JsonTools.setString(json, "id", id);
    JsonTools.setString(json, "name", name);
    JsonTools.setString(json, "module", module);
  }
}
