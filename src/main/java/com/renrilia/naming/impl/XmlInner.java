/*
 * Loader whose objects are child elements of its own loader element, matched by getObjectName.
 * They are added to the existing map in place.
 */
package com.renrilia.naming.impl;

import com.renrilia.naming.Naming;
import com.renrilia.settings.Properties;
import com.renrilia.settings.XmlElementProperties;
import com.renrilia.util.Configurable;
import com.renrilia.util.XMLConfigurable;
import com.renrilia.util.XmlTools;

import org.w3c.dom.Element;

/**
 * 从loader节点自身的子节点加载对象
 */
public abstract class XmlInner<T> extends Naming.Abstract<T> implements Configurable, XMLConfigurable {

  /**
   * 子类可覆盖，用于读取loader的属性
   */
  @Override
  public void configure(Properties p) {
  }

  @Override
  public void configure(Element e, Properties p) {
    // Wrapping e over p gives both configure(props) and every object the same property set.
    Properties props = new XmlElementProperties(e, p);
    configure(props);
    // Only direct children carrying the object tag are loaded.
    for (Element child : XmlTools.children(e, getObjectName())) {
      loadObject(child, props, objects);
    }
  }

  /**
   * 对象节点的标签
   */
  public abstract String getObjectName();
}
