/*
 * Returns the current data of one named metrics model as JSON. The required "id" parameter selects
 * the model from the shared RRModelDataBase. An empty id fails with ParaNotFound and an unknown
 * one with DataNotFound. The optional "cycle" parameter is copied into the response with
 * current=true before the model reports into the same map.
 */
package com.renrilia.backend.service;

import com.renrilia.backend.Servant;
import com.renrilia.backend.ServantContext;
import com.renrilia.backend.ServantEnv;
import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.rrm.RRData;
import com.renrilia.rrm.RRModel;
import com.renrilia.rrm.RRModelDataBase;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.JsonTools;
import com.renrilia.util.except.ExceptionFactory;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MetricsCurrent extends Servant.Abstract {
  @Override
  protected void onCreate(ServiceDescription sd) {

  }

  @Override
  protected void onDestroy(ServiceDescription description) {

  }

  @Override
  protected int onJson(Map<String, Object> data, ServantContext ctx, ServantEnv env) {
    String id = PropertiesConstants.getString(ctx, "id", "");
    if(StringUtils.isEmpty(id)) {
      throw ExceptionFactory.build(ctx, "ParaNotFound", "Can not find request parameter:{}", "id");
    }

    String cycle = PropertiesConstants.getString(ctx, "cycle", "");


    RRModelDataBase db = RRModelDataBase.get();
    RRModel<? extends RRData> rrm = db.getModel(id);
    if(rrm == null) {
      throw ExceptionFactory.build(ctx, "DataNotFound", "Can not find a rrm named:{}", id);
    }
    // This value is the only difference from the history query, which writes "false".
    JsonTools.setString(data, "current", "true");
    JsonTools.setString(data, "cycle", cycle);
    rrm.report(data);
    return 0;
  }
}
