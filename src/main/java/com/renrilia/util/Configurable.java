/*
 * Objects that configure themselves from a variable set after construction.
 */
package com.renrilia.util;

import com.renrilia.settings.Properties;

/**
 * 可通过变量集配置的对象
 */
public interface Configurable {
  void configure(Properties p);
}
