/*
 * A document node exposed to scripts, identified by its tag.
 */
package com.renrilia.xscript.dom;

/**
 * 脚本操作的文档节点
 */
public interface XsObject {
  String getTag();
}
