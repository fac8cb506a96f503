/*
 * Single entry point that takes one HTTP request with its method name and writes the answer to the
 * response.
 */
package com.renrilia.backend;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * 消息处理器
 */
public interface MessageProcessor {
  void messageProc(String method, HttpServletRequest request, HttpServletResponse response);
}
