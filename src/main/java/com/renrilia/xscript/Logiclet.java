package com.renrilia.xscript;

import com.renrilia.xscript.dom.XsObject;

/**
 * 可执行的脚本单元
 */
public interface Logiclet {

  /**
   * 执行
   *
   * @param root    根文档
   * @param current 当前文档
   * @param ctx     上下文
   * @param watcher 保留，可为null
   */
  void execute(XsObject root, XsObject current, LogicletContext ctx, Object watcher);
}
