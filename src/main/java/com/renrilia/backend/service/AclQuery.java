/*
 * Reports one access control group as JSON, chosen by the "group" parameter (default "default").
 * The offset, limit and keyword parameters, defaulting to 0, 30 and an empty string, are echoed
 * into the response before the group reports into the same map. Without an access controller
 * nothing is written.
 */
package com.renrilia.backend.service;

import com.renrilia.backend.AccessController;
import com.renrilia.backend.Servant;
import com.renrilia.backend.ServantContext;
import com.renrilia.backend.ServantEnv;
import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.JsonTools;

import java.util.Map;

public class AclQuery  extends Servant.Abstract {
  @Override
  protected void onDestroy(ServiceDescription description) {

  }

  @Override
  protected void onCreate(ServiceDescription description) {

  }

  @Override
  protected int onJson(Map<String, Object> data, ServantContext ctx, ServantEnv env) {
    int offset = PropertiesConstants.getInt(ctx, "offset", 0);
    int limit = PropertiesConstants.getInt(ctx, "limit", 30);
    String keyword = PropertiesConstants.getString(ctx, "keyword", "");
    String group = PropertiesConstants.getString(ctx, "group", "default");
    AccessController ac = env.getAccessController();

    if(ac != null) {
      AccessController acGroup = ac.getGroup(group);
      // An unknown group name falls back to the top-level controller instead of failing.
      if (acGroup == null) {
        acGroup = ac;
      }

      JsonTools.setInt(data, "offset", offset);
      JsonTools.setInt(data, "limit", limit);
      JsonTools.setString(data, "keyword", keyword);
      acGroup.report(data);
    }
    return 0;
  }
}
