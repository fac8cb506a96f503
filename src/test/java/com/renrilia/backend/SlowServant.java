/*
 * Test servant that signals entry through the static latch IN, then throws when the context flag
 * fail is true or else sleeps for the context value ms (0 by default) and returns 0.
 */
package com.renrilia.backend;

import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.settings.PropertiesConstants;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Test servant: sleeps `ms`, or fails when `fail` is given. */
public class SlowServant extends Servant.Abstract {

  /**
   * The latch is made with a count of one and is never reset, so only the first call in a JVM
   * releases waiters; later countDown calls do nothing.
   */
  public static final CountDownLatch IN = new CountDownLatch(1);

  @Override
  protected int onJson(Map<String, Object> data, ServantContext ctx, ServantEnv env) {
    IN.countDown();
    if (PropertiesConstants.getBoolean(ctx, "fail", false)) {
      throw new IllegalStateException("failed");
    }
    try {
      Thread.sleep(PropertiesConstants.getInt(ctx, "ms", 0));
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }
    return 0;
  }

  @Override
  protected void onCreate(ServiceDescription sd) {
  }

  @Override
  protected void onDestroy(ServiceDescription sd) {
  }
}
