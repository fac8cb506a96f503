/*
 * Pool of Servant instances for one service description and method, built on Queued. create must
 * run first: it stores the description and method, configures the queue from the description's
 * properties, reads the max active and idle limits, and builds a separate exception-handler
 * servant. createObject instantiates the module class named in the description and initializes it
 * with that description.
 */
package com.renrilia.backend.impl;

import com.renrilia.backend.Servant;
import com.renrilia.backend.ServantFactory;
import com.renrilia.backend.ServantPool;
import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.pool.impl.Queued;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.Factory;

public class ServantPoolImpl
    extends Queued<Servant>
    implements ServantPool {

  private String method;
  // 描述信息
  private ServiceDescription desc;
  // 异常捕获器
  private Servant exceptionHandler;
  // 最大的活动数
  private int maxActive = 20;
  // 最大的空闲数
  private int maxIdle = 5;

  // 构造方法类
  protected Factory<Servant> f = new Factory<Servant>();

  @Override
  public String getId() {
    return ServantFactory.getId(this.method,this.desc.getId());
  }

  @Override
  public ServiceDescription getDescription() {
    return this.desc;
  }

  @Override
  public String getMethod() {
    return this.method;
  }

  public int getMaxActive() {
    return this.maxActive;
  }

  public int getMaxIdle() {
    return this.maxIdle;
  }

  @Override
  public void create(String method,ServiceDescription serviceDescription) {
    this.desc = serviceDescription;
    this.method = method;
    Properties props = this.desc.getProperties();
    configure(props);

    // 最大活动个数
    this.maxActive = PropertiesConstants.getInt(props, "servant.maxActive", maxActive);
    // 最大空闲个数
    this.maxIdle = PropertiesConstants.getInt(props, "servant.maxIdle", maxIdle);

    LOG.info("Initialize the servant pool..");
    LOG.info("Id:{}", this.desc.getId());
    LOG.info("Name:{}", this.desc.getName());
    LOG.info("Module:{}", this.desc.getModule());
    LOG.info("MaxActive:{}", getMaxActive());
    LOG.info("MaxIdle:{}", getMaxIdle());
    // The exception handler is built directly through createObject and is not taken from the
    // queue.
    this.exceptionHandler = createObject();
  }

  @Override
  public Servant getExceptionHandler() {
    return exceptionHandler;
  }

  @Override
  public void reload(ServiceDescription sd) {
    // The description is swapped before close, so servants built after close come from the new
    // description.
    this.desc = sd;
    // 重新池化
    this.close();
  }

  @Override
  protected Servant createObject() {
    Servant servant = this.f.newInstance(this.desc.getModule());
    servant.create(this.desc);
    return servant;
  }

}
