/*
 * Turns an HTTP request into the service path used to find its servant, with the context available
 * for lookups.
 */
package com.renrilia.backend;

import com.renrilia.util.catalog.Path;

import jakarta.servlet.http.HttpServletRequest;

/**
 * 将请求格式化为服务路径
 */
public interface Normalizer {
  Path normalize(ServantContext ctx, HttpServletRequest request);
}
