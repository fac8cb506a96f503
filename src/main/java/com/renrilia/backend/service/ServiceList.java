/*
 * Lists each service registered in the servant registry as JSON under "list". Each catalog is
 * walked from its root, and catalogs without a root are skipped. outputCatalog reports a node's
 * services before recursing into its children, so the result is one flat, depth-first sequence of
 * service maps with parents before children.
 */
package com.renrilia.backend.service;

import com.renrilia.backend.Servant;
import com.renrilia.backend.ServantContext;
import com.renrilia.backend.ServantEnv;
import com.renrilia.backend.ServantRegistry;
import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.backend.description.catalog.ServantCatalog;
import com.renrilia.backend.description.catalog.ServantCatalogNode;
import com.renrilia.util.JsonTools;
import com.renrilia.util.catalog.CatalogNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已配置的服务列表查询
 */
public class ServiceList  extends Servant.Abstract {

  @Override
  protected void onDestroy(ServiceDescription description) {

  }

  @Override
  protected void onCreate(ServiceDescription description) {

  }

  @Override
  protected int onJson(Map<String, Object> data, ServantContext ctx, ServantEnv env) {
    ServantRegistry registry = env.getServantRegistry();
    ServantCatalog[] catalog = registry.getServantCatalog();

    List<Object> services = new ArrayList<>();
    for (ServantCatalog servantCatalog : catalog) {
      ServantCatalogNode node = (ServantCatalogNode) servantCatalog.getRoot();
      if(node == null) {
        continue;
      }

      this.outputCatalog(servantCatalog, node, services);
    }

    JsonTools.setObject(data, "list", services);

    return 0;
  }

  /**
   * Appends into the shared json list instead of returning anything, so catalog nesting is not
   * reflected in the output.
   */
  protected void outputCatalog(ServantCatalog catalog, ServantCatalogNode root, List<Object> json) {
    ServiceDescription[] services = root.list();

    for (ServiceDescription sd : services) {
      Map<String, Object> map = new HashMap<>();
      sd.report(map);
      json.add(map);
    }

    CatalogNode[] children = catalog.getChildren(root);
    if(children == null || children.length == 0) {
      return;
    }

    for (CatalogNode child : children) {
      // Each child must be a ServantCatalogNode for this cast to succeed.
      this.outputCatalog(catalog, (ServantCatalogNode) child, json);
    }
  }
}
