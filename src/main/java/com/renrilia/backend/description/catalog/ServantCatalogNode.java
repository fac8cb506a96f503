/*
 * Node of the service tree. Each node holds its own services and child nodes and derives its path
 * from its parent's. Building a node with a parent links it into that parent at once, and find
 * searches a node and everything under it.
 */
package com.renrilia.backend.description.catalog;

import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.util.JsonTools;
import com.renrilia.util.catalog.CatalogNode;
import com.renrilia.util.catalog.Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 服务目录节点：持有本目录下的服务及子目录
 */
public class ServantCatalogNode implements CatalogNode {

  protected String name;

  protected Path path;

  protected final List<ServiceDescription> services = new ArrayList<>();

  protected final List<ServantCatalogNode> children = new ArrayList<>();

  public ServantCatalogNode(String name, ServantCatalogNode parent) {
    this.name = name;
    // A root gets /, and a child gets the parent path without its trailing slash, then /, then its
    // name; for example, parent / with name core gives /core.
    this.path = new Path(parent == null ? "/" : StringUtils.removeEnd(parent.getPath().getPath(), "/") + "/" + name);
    if (parent != null) {
      // Registration happens in the constructor, so each node built with a parent is reachable
      // from it; building the same name twice yields two sibling nodes.
      parent.children.add(this);
    }
  }

  @Override
  public Path getPath() {
    return path;
  }

  public void add(ServiceDescription sd) {
    services.add(sd);
  }

  public ServiceDescription[] list() {
    return services.toArray(new ServiceDescription[0]);
  }

  public ServantCatalogNode[] getChildren() {
    return children.toArray(new ServantCatalogNode[0]);
  }

  /**
   * 在本节点及其子节点中查找服务
   */
  public ServiceDescription find(String id) {
    // Own services come first, then each child's whole subtree in insertion order; with duplicate
    // ids, the first one met in this depth-first order wins.
    for (ServiceDescription sd : services) {
      if (sd.getId().equals(id)) {
        return sd;
      }
    }
    for (ServantCatalogNode child : children) {
      ServiceDescription sd = child.find(id);
      if (sd != null) {
        return sd;
      }
    }
    return null;
  }

  /**
   * Reports only this node's services; children are not included.
   */
  public void report(Map<String, Object> json) {
    JsonTools.setString(json, "name", name);
    JsonTools.setString(json, "path", path.getPath());
    List<Object> list = new ArrayList<>();
    for (ServiceDescription sd : services) {
      Map<String, Object> map = new HashMap<>();
      sd.report(map);
      list.add(map);
    }
    JsonTools.setObject(json, "service", list);
  }
}
