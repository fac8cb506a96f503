/*
 * Converts between YAML text and plain Java objects with SnakeYAML, creating a new Yaml instance
 * on each call.
 */
package com.renrilia.yaml;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * YAML工具：解析及序列化
 */
public class YamlFactory {

  protected static final Logger LOG = LoggerFactory.getLogger(YamlFactory.class);

  /**
   * 解析YAML文本，失败时返回null
   */
  public Object fromYamlString(String yaml) {
    // Blank input returns null without parsing, as does any parse failure, which is logged only at
    // debug level.
    if (StringUtils.isBlank(yaml)) {
      return null;
    }
    try {
      return new Yaml().load(yaml);
    } catch (Exception ex) {
      LOG.debug("Not a yaml document:{}", ex.getMessage());
      return null;
    }
  }

  public String toYamlString(Object o) {
    DumperOptions options = new DumperOptions();
    // Block style writes nested maps and lists as indented lines instead of inline brackets.
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    return new Yaml(options).dump(o);
  }
}
