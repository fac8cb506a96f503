/*
 * Defines a unit of service logic that is created once from its description and then called once
 * per request through action. The Abstract base stores the description, passes setup to onCreate,
 * and by default reads the request as a JSON message whose data goes to onJson.
 */
package com.renrilia.backend;

import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.backend.message.JsonMessage;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务逻辑单元
 */
public interface Servant {

  /**
   * 按服务描述创建
   */
  void create(ServiceDescription sd);

  /**
   * 处理一次请求
   */
  int action(ServantContext ctx, ServantEnv env);

  public abstract static class Abstract implements Servant {

    protected static final Logger LOG = LoggerFactory.getLogger(Servant.class);

    protected ServiceDescription description;

    @Override
    public void create(ServiceDescription sd) {
      this.description = sd;
      // description is set before onCreate runs, so subclasses may read it there.
      onCreate(sd);
    }

    /**
     * 缺省以JSON消息处理
     */
    @Override
    public int action(ServantContext ctx, ServantEnv env) {
      // Asks the context for its JsonMessage and creates one when none is attached; the cast
      // assumes the attached message is a JsonMessage.
      JsonMessage msg = (JsonMessage) ctx.asMessage(JsonMessage.class, true);
      return onJson(msg.getData(), ctx, env);
    }

    /**
     * By default this does nothing and returns 0; subclasses override it to handle the parsed
     * body.
     */
    protected int onJson(Map<String, Object> data, ServantContext ctx, ServantEnv env) {
      return 0;
    }

    protected abstract void onCreate(ServiceDescription sd);

    protected abstract void onDestroy(ServiceDescription sd);
  }
}
