/*
 * Creates objects by class name through the settings class loader and configures them from an XML
 * element, a variable set, or the root element of a loaded XML resource.
 */
package com.renrilia.util;

import com.renrilia.resource.ResourceFactory;
import com.renrilia.settings.Properties;
import com.renrilia.settings.Settings;
import com.renrilia.settings.XmlElementProperties;

import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 按类名创建对象，并用XML节点或变量集配置它
 */
public class Factory<T> {

  /**
   * 用无参构造函数创建对象
   */
  @SuppressWarnings("unchecked")
  public T newInstance(String className) {
    try {
      // A missing class, a missing or inaccessible no-argument constructor, or a throwing
      // constructor all become BaseException core.e1002.
      return (T) Settings.getClassLoader().loadClass(className).getDeclaredConstructor().newInstance();
    } catch (Exception ex) {
      throw new BaseException("core.e1002", "Can not create instance of " + className, ex);
    }
  }

  /**
   * 按节点的attr属性(为空时用dftClass)创建对象；XMLConfigurable的用节点配置，
   * Configurable的用节点属性配置。节点为null时用p配置dftClass的对象。
   */
  public T newInstance(Element e, Properties p, String attr, String dftClass) {
    // A missing attribute reads as empty, as does a null element, so both fall back to dftClass.
    String className = e == null ? "" : e.getAttribute(attr);
    T instance = newInstance(StringUtils.isEmpty(className) ? dftClass : className);
    // XMLConfigurable wins when an element exists; otherwise a Configurable gets p alone, or the
    // element's attributes layered over p.
    if (e != null && instance instanceof XMLConfigurable) {
      ((XMLConfigurable) instance).configure(e, p);
    } else if (instance instanceof Configurable) {
      ((Configurable) instance).configure(e == null ? p : new XmlElementProperties(e, p));
    }
    return instance;
  }

  /**
   * 从XML资源(master，失败时secondary)的根节点创建对象
   */
  public T newInstanceFromPath(String master, String secondary, Properties p, String attr, String dftClass) {
    ResourceFactory rf = Settings.getResourceFactory();
    InputStream in = null;
    try {
      in = rf.load(master, secondary, null);
      Document doc = XmlTools.loadFromInputStream(in);
      return newInstance(doc.getDocumentElement(), p, attr, dftClass);
    } catch (BaseException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new BaseException("core.e1003", "Can not load " + master, ex);
    } finally {
      // Runs on every path, and close ignores the null stream left by a failed load.
      IOTools.close(in);
    }
  }
}
