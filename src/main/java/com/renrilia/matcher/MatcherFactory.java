/*
 * Turns a wildcard pattern into a matcher backed by a regular expression. An optional (wildcard)
 * prefix is stripped and each character is translated, then the compiled pattern is captured in a
 * lambda.
 */
package com.renrilia.matcher;

import com.renrilia.settings.Properties;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 创建匹配器。模式形如(wildcard)a*b，*匹配任意串，?匹配单个字符；不带前缀的按wildcard处理。
 */
public class MatcherFactory {

  public static final String WILDCARD = "(wildcard)";

  private MatcherFactory() {
  }

  public static CommonMatcher create(String pattern, Properties p) {
    // A null pattern becomes empty, which compiles to a regex that matches only the empty string.
    String wildcard = StringUtils.removeStart(StringUtils.defaultString(pattern), WILDCARD);
    StringBuilder regex = new StringBuilder();
    for (char c : wildcard.toCharArray()) {
      if (c == '*') {
        regex.append(".*");
      } else if (c == '?') {
        regex.append('.');
      } else {
        // Every other character is quoted, so regex metacharacters such as . or + match literally.
        regex.append(Pattern.quote(String.valueOf(c)));
      }
    }
    // DOTALL lets * and ? also match line breaks.
    Pattern compiled = Pattern.compile(regex.toString(), Pattern.DOTALL);
    // Null data never matches, and matches() requires the whole string to fit, not just a
    // substring.
    return (data, ctx) -> data != null && compiled.matcher(data).matches();
  }
}
