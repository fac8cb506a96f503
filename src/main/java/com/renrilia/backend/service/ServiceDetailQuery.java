/*
 * Describes one registered service together with its pool statistics. The "service" value, which
 * the default normalizer stores for a "detail" query, becomes a Path and is looked up in the
 * servant registry. The description reports into the response, and the pool found for the request
 * method and that path reports into a separate map.
 */
package com.renrilia.backend.service;

import com.renrilia.backend.Servant;
import com.renrilia.backend.ServantContext;
import com.renrilia.backend.ServantEnv;
import com.renrilia.backend.ServantFactory;
import com.renrilia.backend.ServantPool;
import com.renrilia.backend.ServantRegistry;
import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.catalog.Path;
import com.renrilia.util.except.ExceptionFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 已配置的服务详情查询
 */
public class ServiceDetailQuery  extends Servant.Abstract {
  @Override
  protected void onCreate(ServiceDescription sd) {

  }

  @Override
  protected void onDestroy(ServiceDescription sd) {

  }

  @Override
  protected int onJson(Map<String, Object> data, ServantContext ctx, ServantEnv env) {
    String id = PropertiesConstants.getString(ctx, "service", null);
    if(StringUtils.isEmpty(id)) {
      throw ExceptionFactory.build(ctx, "ParaNotFound", "Can not find request parameter:{}", "service");
    }

    Path path = new Path(id);
    ServantRegistry registry = env.getServantRegistry();
    ServiceDescription sd = registry.get(path);
    if(sd == null) {
      throw ExceptionFactory.build(ctx, "DataNotFound", "Service ({}-{}) does not exist.", ctx.getMethod(), path.getPath());
    }

    sd.report(data);


    Map<String,Object> poolStat = new HashMap<>();
    ServantFactory sf = env.getServantFactory();
    ServantPool pool = sf.getPool(registry, ctx.getMethod(), path);
    if(pool != null) {
      pool.report(poolStat);
    }
    // The "pool" key is always written, as an empty map when no pool exists for this method and
    // path.
    data.put("pool", poolStat);

    return 0;
  }
}
