/*
 * Answers JSON calls by putting the context value item, or none when it is absent, into data under
 * item and returning 0; create and destroy do nothing.
 */
package com.renrilia.backend.description;

import com.renrilia.backend.Servant;
import com.renrilia.backend.ServantContext;
import com.renrilia.backend.ServantEnv;
import com.renrilia.settings.PropertiesConstants;

import java.util.Map;

/** A user's servant: answers the path variable item. */
public class ItemServant extends Servant.Abstract {

  @Override
  protected int onJson(Map<String, Object> data, ServantContext ctx, ServantEnv env) {
    data.put("item", PropertiesConstants.getString(ctx, "item", "none"));
    return 0;
  }

  @Override
  protected void onCreate(ServiceDescription sd) {
  }

  @Override
  protected void onDestroy(ServiceDescription sd) {
  }
}
