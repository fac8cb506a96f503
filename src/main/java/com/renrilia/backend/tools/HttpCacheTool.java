/*
 * Sets response headers that either let clients cache for a configured number of seconds or forbid
 * caching.
 */
package com.renrilia.backend.tools;

import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;

import jakarta.servlet.http.HttpServletResponse;

/**
 * 设置客户端缓存的应答头
 */
public class HttpCacheTool {

  /**
   * 允许缓存时的有效时长(秒)
   */
  protected int maxAge = 3600;

  public HttpCacheTool(Properties p) {
    // Taken from http.cache.maxAge, otherwise 3600 seconds, which is one hour.
    maxAge = PropertiesConstants.getInt(p, "http.cache.maxAge", maxAge);
  }

  public void cacheEnable(HttpServletResponse response) {
    // With the default, this writes max-age=3600.
    response.setHeader("Cache-Control", "max-age=" + maxAge);
  }

  public void cacheDisable(HttpServletResponse response) {
    response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
    response.setHeader("Pragma", "no-cache");
    response.setDateHeader("Expires", 0);
  }
}
