/*
 * Answers a JSON request by describing every pool the servant factory holds. onJson walks the
 * factory's pools in order and lets each pool's ServiceDescription report itself into a new map.
 * It stores the resulting list under "list" in the response data. The create and destroy hooks do
 * nothing, so the servant keeps no state between calls.
 */
package com.renrilia.backend.service;

import com.renrilia.backend.Servant;
import com.renrilia.backend.ServantContext;
import com.renrilia.backend.ServantEnv;
import com.renrilia.backend.ServantFactory;
import com.renrilia.backend.ServantPool;
import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.util.JsonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取所有服务的信息。
 *
 */
public class ServicePooledList extends Servant.Abstract {

    @Override
    protected void onDestroy(ServiceDescription description) {

    }

    @Override
    protected void onCreate(ServiceDescription description) {

    }

    @Override
    protected int onJson(Map<String, Object> data,
                         ServantContext ctx, ServantEnv env) {

        ServantFactory sf = env.getServantFactory();
        ServantPool [] pools = sf.getPools();
        List<Object> services = new ArrayList<>();
        // An empty pool array yields an empty list under "list", not a missing key.
        for(ServantPool pool : pools) {
            ServiceDescription sd  = pool.getDescription();
            Map<String, Object> map = new HashMap<>();
            sd.report(map);
            services.add(map);
        }

        JsonTools.setObject(data, "list", services);
        return 0;
    }
}
