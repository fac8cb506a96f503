/*
 * Keeps one ServantPool per method-and-path id. Each pool is created on first request from the
 * registry's service description, using a configurable pool class, and close closes every pool
 * held.
 */
package com.renrilia.backend.impl;

import com.renrilia.backend.ServantFactory;
import com.renrilia.backend.ServantPool;
import com.renrilia.backend.ServantRegistry;
import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.Factory;
import com.renrilia.util.IOTools;
import com.renrilia.util.JsonTools;
import com.renrilia.util.catalog.Path;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServantFactoryImpl extends ServantFactory.Abstract {

  // 服务池集合
  protected final Map<String, ServantPool> pools = new ConcurrentHashMap<String, ServantPool>();
  // 服务池类型
  protected String poolClass = ServantPoolImpl.class.getName();
  // 对象生成
  protected Factory<ServantPool> f = new Factory<ServantPool>();

  @Override
  public ServantPool[] getPools() {
    // Returns a snapshot array; pools added afterwards are not in it.
    return pools.values().toArray(new ServantPool[0]);
  }

  @Override
  public ServantPool getPool(ServantRegistry registry, String method, Path path) {
    String id = ServantFactory.getId(method, path.getPath());
    // computeIfAbsent builds at most one pool per id even under concurrent calls. A null result is
    // not stored, so an unknown path is looked up again on every call.
    return pools.computeIfAbsent(id,k->getServantPool(registry, method, path));
  }

  @Override
  public void configure(final Properties p) {
    super.configure(p);
    poolClass = PropertiesConstants.getString(p, "poolClass", poolClass, true);
  }

  @Override
  public void report(Map<String, Object> json) {
    if (json != null) {
      JsonTools.setString(json, "module", this.getClass().getName());
    }
  }

  @Override
  public void close() {
    super.close();
    for(ServantPool sp : pools.values()) {
      IOTools.close(sp);
    }
  }

  protected ServantPool getServantPool(ServantRegistry registry, String method, Path id) {
    ServantPool pool = null;
    // A path with no service description yields null and no pool is created.
    ServiceDescription sd = registry.get(id);
    if (sd!=null) {
      try {
        pool = f.newInstance(poolClass);
      }catch (Exception ex) {
        // If the configured pool class cannot be instantiated, the built-in ServantPoolImpl is
        // used instead.
        LOG.error("Can not create servant pool instance,using default.",ex);
        pool = new ServantPoolImpl();
      }
    }
    if (pool!=null) {
      pool.create(method, sd);
    }
    return pool;
  }
}
