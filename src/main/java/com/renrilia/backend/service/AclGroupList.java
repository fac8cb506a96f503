/*
 * Returns the access controller groups as JSON. The environment's access controller fills a list,
 * each entry reports itself into its own map, and those maps go under "list". Without an access
 * controller the response has no "list" key and the method still returns 0.
 */
package com.renrilia.backend.service;

import com.renrilia.backend.AccessController;
import com.renrilia.backend.Servant;
import com.renrilia.backend.ServantContext;
import com.renrilia.backend.ServantEnv;
import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.util.JsonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 访问控制分组列表查询
 *
 */

public class AclGroupList  extends Servant.Abstract {
  @Override
  protected void onDestroy(ServiceDescription sd) {

  }

  @Override
  protected void onCreate(ServiceDescription sd) {

  }

  @Override
  protected int onJson(Map<String, Object> data, ServantContext ctx, ServantEnv env) {
    AccessController ac = env.getAccessController();
    if(ac != null) {
      List<AccessController> list = new ArrayList<>();
      ac.list(list);

      List<Object> array = new ArrayList<>(list.size());
      for (AccessController item : list) {
        Map<String, Object> map = new HashMap<>();
        item.report(map);
        array.add(map);
      }
      JsonTools.setObject(data, "list", array);
    }
    return 0;
  }
}
