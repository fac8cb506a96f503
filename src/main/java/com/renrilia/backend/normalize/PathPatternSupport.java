package com.renrilia.backend.normalize;

/**
 * 路径模式支持
 *
 * 需要支持基于路径匹配表达式动态改变处理逻辑时使用
 */
public interface PathPatternSupport {
  /**
   * 将指定路径绑定为预先设定的路径模式
   *
   * @param path    指定路径
   * @param pattern 路径模式
   */
  void apply(String path, String pattern);
}
