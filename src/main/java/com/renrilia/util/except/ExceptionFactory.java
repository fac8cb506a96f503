/*
 * Builds a BaseException whose message fills each {} of the pattern with the next argument, e.g.
 * "a {} b {}" with 1, 2 gives "a 1 b 2".
 */
package com.renrilia.util.except;

import com.renrilia.settings.Properties;
import com.renrilia.util.BaseException;

import org.slf4j.helpers.MessageFormatter;

/**
 * 构造异常，消息中的{}依次用参数替换
 */
public class ExceptionFactory {

  private ExceptionFactory() {
  }

  public static BaseException build(Properties ctx, String code, String pattern, Object... args) {
    return new BaseException(code, MessageFormatter.arrayFormat(pattern, args).getMessage());
  }
}
