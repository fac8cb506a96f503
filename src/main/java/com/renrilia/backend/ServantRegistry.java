/*
 * Finds service descriptions by path across an ordered list of catalogs, built from the catalog
 * children of one XML element. The Abstract base keeps the catalogs in configuration order, so a
 * lookup returns the first catalog's match and a later catalog cannot override an earlier one for
 * the same path.
 */
package com.renrilia.backend;

import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.backend.description.catalog.ServantCatalog;
import com.renrilia.backend.description.catalog.impl.FromInner;
import com.renrilia.settings.Properties;
import com.renrilia.util.Factory;
import com.renrilia.util.XMLConfigurable;
import com.renrilia.util.XmlTools;
import com.renrilia.util.catalog.Path;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务注册表：由若干服务目录组成
 */
public interface ServantRegistry extends XMLConfigurable {

  /**
   * 按路径查找服务描述
   */
  ServiceDescription get(Path path);

  ServantCatalog[] getServantCatalog();

  public abstract static class Abstract implements ServantRegistry {

    protected static final Logger LOG = LoggerFactory.getLogger(ServantRegistry.class);

    /**
     * configure only appends, so calling it twice keeps the first set of catalogs as well.
     */
    protected final List<ServantCatalog> catalogs = new ArrayList<>();

    /**
     * 每个catalog子节点按其module创建一个服务目录
     */
    @Override
    public void configure(Element e, Properties p) {
      Factory<ServantCatalog> f = new Factory<>();
      // Each catalog element names its class in module, and FromInner is used when none is given.
      for (Element n : XmlTools.children(e, "catalog")) {
        try {
          catalogs.add(f.newInstance(n, p, "module", FromInner.class.getName()));
        } catch (Exception ex) {
          LOG.error("Can not create servant catalog", ex);
        }
      }
    }

    @Override
    public ServiceDescription get(Path path) {
      // The first catalog holding the path wins; null means no catalog has it.
      for (ServantCatalog catalog : catalogs) {
        ServiceDescription sd = catalog.findService(path);
        if (sd != null) {
          return sd;
        }
      }
      return null;
    }

    @Override
    public ServantCatalog[] getServantCatalog() {
      // Returns a fresh array, so changing it does not alter the list.
      return catalogs.toArray(new ServantCatalog[0]);
    }
  }
}
