/*
 * Exposes an XML element's attributes as a variable set layered beneath whatever the base class
 * resolves.
 */
package com.renrilia.settings;

import org.w3c.dom.Element;

/**
 * 以XML节点的属性作为变量集
 */
public class XmlElementProperties extends DefaultProperties {

  protected Element element;

  public XmlElementProperties(Element element, Properties parent) {
    super(parent);
    this.element = element;
  }

  @Override
  protected String get(String name) {
    String value = super.get(name);
    // A null element is tolerated, and hasAttribute keeps a missing attribute null instead of the
    // empty string DOM getAttribute returns.
    if (value == null && element != null && element.hasAttribute(name)) {
      value = element.getAttribute(name);
    }
    return value;
  }
}
