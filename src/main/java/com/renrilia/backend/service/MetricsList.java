/*
 * Lists each model in the shared RRModelDataBase as JSON under "list", one map per model. Each map
 * gets current=true before the model reports into it. An empty database yields an empty list
 * rather than a missing key.
 */
package com.renrilia.backend.service;

import com.renrilia.backend.Servant;
import com.renrilia.backend.ServantContext;
import com.renrilia.backend.ServantEnv;
import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.rrm.RRData;
import com.renrilia.rrm.RRModel;
import com.renrilia.rrm.RRModelDataBase;
import com.renrilia.util.JsonTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetricsList extends Servant.Abstract {
  @Override
  protected void onCreate(ServiceDescription sd) {

  }

  @Override
  protected void onDestroy(ServiceDescription description) {

  }

  @Override
  protected int onJson(Map<String, Object> data, ServantContext ctx, ServantEnv env) {

    RRModelDataBase db = RRModelDataBase.get();
    Collection<RRModel<RRData>> all = db.list();
    List<Object> list = new ArrayList<>();
    for (RRModel<RRData> model : all) {
      Map<String, Object> map = new HashMap<>();
      JsonTools.setString(map, "current", "true");
      model.report(map);
      list.add(map);
    }

    JsonTools.setObject(data, "list", list);

    return 0;
  }
}
