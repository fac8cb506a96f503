/*
 * Handles a request by switching the context's message to a JSON message through asMessage and
 * returning 0. It reads no parameters and writes no data of its own, and its create and destroy
 * hooks do nothing.
 */
package com.renrilia.backend.service;

import com.renrilia.backend.Servant;
import com.renrilia.backend.ServantContext;
import com.renrilia.backend.ServantEnv;
import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.backend.message.JsonMessage;

public class ExceptionHandler extends Servant.Abstract{
  @Override
  protected void onDestroy(ServiceDescription description) {

  }

  @Override
  protected void onCreate(ServiceDescription sd) {

  }

  @Override
  public int action(ServantContext ctx, ServantEnv env) {
    ctx.asMessage(JsonMessage.class, true);

    return 0;
  }
}
