package com.renrilia.settings;

import com.renrilia.matcher.CommonMatcher;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 变量集：按名称读写的字符串值，本地找不到时可向父变量集查找
 */
public interface Properties {

  /**
   * 获取变量的原始值(不解析${...})
   *
   * @param name     变量名
   * @param noParent 是否不查找父变量集
   * @return 变量值，找不到时为null
   */
  String getValue(String name, boolean noParent);

  /**
   * 设置变量值
   */
  void setValue(String name, String value);

  /**
   * 列出本地变量，名称与excludes匹配的除外
   */
  void list(List<Pair<String, String>> result, CommonMatcher excludes);

  /**
   * 本地变量的Map视图
   */
  Map<String, Object> asMap();

  /**
   * 清除本地变量
   */
  void clear();
}
