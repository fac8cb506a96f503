/*
 * Loader like XmlInner, except that the object elements are children of the root of a separate XML
 * resource. That resource is named by the xrc property, with getDefaultXrc as the fallback.
 */
package com.renrilia.naming.impl;

import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.settings.Settings;
import com.renrilia.settings.XmlElementProperties;
import com.renrilia.util.IOTools;
import com.renrilia.util.XmlTools;

import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * 从另一个XML文件(xrc属性指定)的根节点的子节点加载对象
 */
public abstract class XmlOuter<T> extends XmlInner<T> {

  @Override
  public void configure(Element e, Properties p) {
    Properties props = new XmlElementProperties(e, p);
    configure(props);
    // Read without parent fallback. Subclasses can override getDefaultXrc to supply a name when
    // xrc is not set.
    String xrc = PropertiesConstants.getString(props, "xrc", getDefaultXrc(), true);
    if (StringUtils.isEmpty(xrc)) {
      LOG.warn("{} xrc is empty,Ignored", getLogActivity());
      return;
    }
    InputStream in = null;
    try {
      in = Settings.getResourceFactory().load(xrc, null, null);
      Element root = XmlTools.loadFromInputStream(in).getDocumentElement();
      for (Element child : XmlTools.children(root, getObjectName())) {
        // Objects go straight into the live map, so any loaded before a later failure remain.
        loadObject(child, props, objects);
      }
    } catch (Exception ex) {
      LOG.error("{} Can not load objects from {}", getLogActivity(), xrc, ex);
    } finally {
      IOTools.close(in);
    }
  }

  /**
   * An empty default means a loader without xrc loads nothing.
   */
  public String getDefaultXrc() {
    return "";
  }
}
