/*
 * Lifecycle contract for ServletAgent: init once with the servlet config, doService per request
 * with the HTTP method name, destroy at shutdown.
 */
package com.renrilia.webloader;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * 由ServletAgent装载的请求处理器
 */
public interface ServletHandler {

  void init(ServletConfig servletConfig) throws ServletException;

  void doService(HttpServletRequest request, HttpServletResponse response, String method);

  void destroy();
}
