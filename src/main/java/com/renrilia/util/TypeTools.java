/*
 * Lenient integer parsing: " 42 " gives 42, while null, empty or "4x" give dft.
 */
package com.renrilia.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 类型转换工具
 */
public class TypeTools {

  private TypeTools() {
  }

  public static int getInt(String value, int dft) {
    try {
      return StringUtils.isEmpty(value) ? dft : Integer.parseInt(value.trim());
    } catch (NumberFormatException ex) {
      return dft;
    }
  }
}
