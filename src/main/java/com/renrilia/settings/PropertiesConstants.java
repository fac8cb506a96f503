/*
 * Static helpers that read properties as strings, ints or booleans and write them back. References
 * of the form ${name} are expanded from the same set. getString picks the stored value or the
 * default, then transform replaces each reference in a single pass; replaced text is not scanned
 * again.
 */
package com.renrilia.settings;

import com.renrilia.util.TypeTools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 读写变量集的工具方法，读出的值中的${name}用变量集中的值替换
 */
public class PropertiesConstants {

  /**
   * Group 1 is the text between ${ and the next }. For example, ${a}x${b} yields a and b.
   */
  protected static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

  private PropertiesConstants() {
  }

  public static String getString(Properties p, String name, String dft) {
    return getString(p, name, dft, false);
  }

  public static String getString(Properties p, String name, String dft, boolean noParent) {
    String value = p == null ? null : p.getValue(name, noParent);
    // The default is expanded too, so dft may itself contain references.
    return transform(p, StringUtils.isEmpty(value) ? dft : value, dft);
  }

  public static int getInt(Properties p, String name, int dft) {
    return TypeTools.getInt(getString(p, name, ""), dft);
  }

  public static boolean getBoolean(Properties p, String name, boolean dft) {
    String value = getString(p, name, "");
    // A missing or empty value gives dft. Anything else goes through BooleanUtils, so true, yes
    // and on give true and other text gives false.
    return StringUtils.isEmpty(value) ? dft : BooleanUtils.toBoolean(value);
  }

  /**
   * 获取原始值，不解析${...}
   */
  public static String getRaw(Properties p, String name, String dft) {
    String value = p == null ? null : p.getValue(name, false);
    return StringUtils.isEmpty(value) ? dft : value;
  }

  public static void setString(Properties p, String name, String value) {
    p.setValue(name, value);
  }

  public static void setInt(Properties p, String name, int value) {
    p.setValue(name, String.valueOf(value));
  }

  /**
   * 将模板中的${name}替换为变量值(找不到时为空)，结果为空时返回dft
   */
  public static String transform(Properties p, String template, String dft) {
    if (StringUtils.isEmpty(template)) {
      return dft;
    }
    Matcher matcher = VARIABLE.matcher(template);
    StringBuilder buf = new StringBuilder();
    while (matcher.find()) {
      // Names are looked up with parent fallback, and a missing name becomes empty. For example,
      // with a=1 and no b, x${a}${b} becomes x1.
      String value = p == null ? null : p.getValue(matcher.group(1), false);
      // quoteReplacement keeps $ and backslashes in values literal.
      matcher.appendReplacement(buf, Matcher.quoteReplacement(value == null ? "" : value));
    }
    matcher.appendTail(buf);
    // A template that expands to nothing yields dft. For example, ${missing} returns dft.
    return buf.length() == 0 ? dft : buf.toString();
  }
}
