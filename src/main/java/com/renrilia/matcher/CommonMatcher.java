/*
 * Contract for testing a string against a pattern, with a property set passed along as context.
 */
package com.renrilia.matcher;

import com.renrilia.settings.Properties;

/**
 * 字符串匹配器
 */
public interface CommonMatcher {
  boolean match(String data, Properties ctx);
}
