/*
 * Variable set over a servlet's init parameters, parented by the global Settings.
 */
package com.renrilia.webloader;

import com.renrilia.settings.DefaultProperties;
import com.renrilia.settings.Settings;

import jakarta.servlet.ServletConfig;

/**
 * Servlet的初始化参数，找不到时读取全局设置
 */
public class ServletConfigProperties extends DefaultProperties {

  protected ServletConfig config;

  public ServletConfigProperties(ServletConfig config) {
    super(Settings.get());
    this.config = config;
  }

  @Override
  protected String get(String name) {
    String value = super.get(name);
    // The base class's value wins; the init parameter is read only when that is null.
    return value == null ? config.getInitParameter(name) : value;
  }
}
