/*
 * Base for property sets that chain to a parent. Subclasses store values through get and set, and
 * getValue falls back to the parent when the local value is missing.
 */
package com.renrilia.settings;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Properties的基础实现：本地查找落空时交给父变量集
 */
public abstract class AbstractProperties implements Properties {

  protected static final Logger LOG = LoggerFactory.getLogger(AbstractProperties.class);

  protected Properties parent;

  public AbstractProperties(Properties parent) {
    this.parent = parent;
  }

  protected abstract String get(String name);

  protected abstract void set(String name, String value);

  @Override
  public String getValue(String name, boolean noParent) {
    String value = get(name);
    // An empty local value counts as absent, so a parent value shows through it. noParent stops
    // the lookup at this level. The parent is searched together with its own parents.
    if (StringUtils.isEmpty(value) && !noParent && parent != null) {
      value = parent.getValue(name, false);
    }
    return value;
  }

  @Override
  public void setValue(String name, String value) {
    set(name, value);
  }
}
