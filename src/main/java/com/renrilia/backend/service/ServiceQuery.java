/*
 * Answers a JSON request with the registry's servant catalogs, each turned into a tree of nested
 * maps. onJson skips catalogs whose root is null and hands each remaining root to outputCatalog,
 * which recurses through that catalog's children. The top-level list and each node's child list
 * both use the key "catalog".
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

public class ServiceQuery
    extends Servant.Abstract
{

    @Override
    protected void onCreate(ServiceDescription sd){

    }

    @Override
    protected void onDestroy(ServiceDescription sd){

    }

    @Override
    protected int onJson (Map<String,Object> data, ServantContext ctx, ServantEnv env){
        ServantRegistry registry = env.getServantRegistry();

        ServantCatalog[] catalog = registry.getServantCatalog();

        List<Object> list = new ArrayList<>();
        for(ServantCatalog servantCatalog : catalog){

            // The cast requires every catalog root to be a ServantCatalogNode; any other node type
            // throws ClassCastException here.
            ServantCatalogNode node = (ServantCatalogNode) servantCatalog.getRoot();
            if(node != null) {
                Map<String, Object> map = new HashMap<>();
                outputCatalog(servantCatalog, node, map);
                list.add(map);
            }
        }

        JsonTools.setObject(data, "catalog", list);
        return 0;
    }

    /**
     * Works depth-first: the node reports its own fields into json, then each child is filled into
     * its own map. For a root with two leaf children, the result is the root's fields plus
     * "catalog" holding two maps, each with only that child's reported fields.
     */
    protected void outputCatalog(ServantCatalog catalog, ServantCatalogNode root, Map<String, Object> json){
            root.report(json);

            CatalogNode[] children = catalog.getChildren(root);

            // Leaves get no "catalog" key at all, not an empty list.
            if(children == null || children.length == 0)
                return;

            List<Object> catalogs = new ArrayList<>();
            for(CatalogNode child : children){
                Map<String, Object> map = new HashMap<>();
                outputCatalog(catalog, (ServantCatalogNode)child, map);
                catalogs.add(map);
            }

            json.put("catalog", catalogs);

    }

}
