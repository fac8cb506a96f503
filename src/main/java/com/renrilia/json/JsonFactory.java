/*
 * Wraps one Jackson mapper for parsing and writing JSON, adds JsonPath reads, and wraps output as
 * JSONP when the context holds a callback. Parse and write failures are logged, not thrown, and
 * come back as null or "{}".
 */
package com.renrilia.json;

import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON工具：解析、序列化、JsonPath及JSONP
 */
public class JsonFactory {

  protected static final Logger LOG = LoggerFactory.getLogger(JsonFactory.class);

  /**
   * One shared mapper; Jackson allows concurrent use once it is set up.
   */
  protected final ObjectMapper mapper = new ObjectMapper();

  /**
   * 解析JSON文本，不是JSON时返回null
   */
  public Object fromJsonString(String json) {
    // Null, empty or whitespace-only text returns null without calling the parser.
    if (StringUtils.isBlank(json)) {
      return null;
    }
    try {
      // Reading into Object.class yields maps, lists, strings, numbers or booleans, and a JSON
      // null literal also returns null, the same result as text that is not JSON.
      return mapper.readValue(json, Object.class);
    } catch (Exception ex) {
      LOG.debug("Not a json document:{}", ex.getMessage());
      return null;
    }
  }

  public String toJsonString(Object o) {
    return toJsonString(o, false);
  }

  public String toJsonString(Object o, boolean pretty) {
    try {
      return pretty ? mapper.writerWithDefaultPrettyPrinter().writeValueAsString(o)
          : mapper.writeValueAsString(o);
    } catch (Exception ex) {
      LOG.error("Failed to write json:{}", ex.getMessage());
      // On failure callers get an empty object and cannot tell it apart from a real empty object.
      return "{}";
    }
  }

  public Object readJsonPath(Object o, String path) {
    // JsonPath.read throws when the path is invalid or missing, and nothing here catches it.
    return JsonPath.read(o, path);
  }

  /**
   * 请求带有callback参数时包装为JSONP
   */
  public String wrapJsonp(Properties ctx, String json) {
    String callback = PropertiesConstants.getString(ctx, "callback", "");
    // For example, callback cb with json {"a":1} gives cb({"a":1}); an empty callback returns json
    // unchanged.
    return StringUtils.isEmpty(callback) ? json : String.format("%s(%s)", callback, json);
  }
}
