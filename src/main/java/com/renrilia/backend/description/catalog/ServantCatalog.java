/*
 * Describes a tree of service directories and looks services up by path. The Abstract base builds
 * a root node at construction and searches it in findService. Its configure does nothing, which
 * leaves filling the tree to subclasses, with newCatalogNode and toServiceDescription available to
 * build nodes and descriptions. The XML configure form wraps the element as properties and calls
 * the properties form.
 */
package com.renrilia.backend.description.catalog;

import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.settings.XmlElementProperties;
import com.renrilia.util.Configurable;
import com.renrilia.util.XMLConfigurable;
import com.renrilia.util.catalog.CatalogNode;
import com.renrilia.util.catalog.Path;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * 服务目录
 */
public interface ServantCatalog extends Configurable, XMLConfigurable {

  CatalogNode getRoot();

  CatalogNode[] getChildren(CatalogNode node);

  /**
   * 按服务路径查找服务描述
   */
  ServiceDescription findService(Path path);

  public abstract static class Abstract implements ServantCatalog {

    protected static final Logger LOG = LoggerFactory.getLogger(ServantCatalog.class);

    /**
     * The field initializer calls newCatalogNode, so an override runs before the subclass's own
     * fields are set; the root has name "" and path /.
     */
    protected ServantCatalogNode root = newCatalogNode("", null);

    @Override
    public void configure(Properties p) {
      // 子类从各自的来源装入服务
    }

    @Override
    public void configure(Element e, Properties p) {
      configure(new XmlElementProperties(e, p));
    }

    @Override
    public CatalogNode getRoot() {
      return root;
    }

    @Override
    public CatalogNode[] getChildren(CatalogNode node) {
      // Assumes the node came from this catalog; any other CatalogNode type throws
      // ClassCastException.
      return ((ServantCatalogNode) node).getChildren();
    }

    @Override
    public ServiceDescription findService(Path path) {
      // Matches on the full id rather than segment by segment, scanning the tree until a
      // description has exactly this id.
      return root.find(path.getPath());
    }

    protected String getLogActivity() {
      // Prefix for log lines, such as [FromInner].
      return String.format("[%s]", getClass().getSimpleName());
    }

    protected ServantCatalogNode newCatalogNode(String name, ServantCatalogNode parent) {
      return new ServantCatalogNode(name, parent);
    }

    /**
     * 将service节点转换为服务描述，其id为目录路径加上节点的id属性；没有id的返回null
     */
    protected ServiceDescription toServiceDescription(Element e, Path path, Properties p) {
      XmlElementProperties props = new XmlElementProperties(e, p);
      String id = PropertiesConstants.getString(props, "id", "", true);
      if (StringUtils.isEmpty(id)) {
        LOG.warn("{} Service id is empty,Ignored", getLogActivity());
        return null;
      }
      // The id is the directory path without its trailing slash, then /, then the id attribute:
      // path / with id Who gives /Who, and path /core/ gives /core/Who. name defaults to the id
      // and module to empty.
      return new ServiceDescription(StringUtils.removeEnd(path.getPath(), "/") + "/" + id,
          PropertiesConstants.getString(props, "name", id, true),
          PropertiesConstants.getString(props, "module", "", true), props);
    }
  }
}
