/*
 * Objects that configure themselves from an XML element plus variables.
 */
package com.renrilia.util;

import com.renrilia.settings.Properties;

import org.w3c.dom.Element;

/**
 * 可通过XML节点配置的对象
 */
public interface XMLConfigurable {
  void configure(Element e, Properties p);
}
