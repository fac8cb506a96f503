/*
 * Reads the incoming cookie sid through a CookieManager over the servlet request and response,
 * puts its value or none into data, and then sets sid to v1 on the response; the value in data is
 * read before the new one is set.
 */
package com.renrilia.backend.session;

import com.renrilia.backend.Servant;
import com.renrilia.backend.ServantContext;
import com.renrilia.backend.ServantEnv;
import com.renrilia.backend.description.ServiceDescription;

import java.util.Map;

/**
 * A user's servant: answers the cookie "sid" it got and sets it to "v1".
 */
public class CookieServant extends Servant.Abstract {

  @Override
  protected int onJson(Map<String, Object> data, ServantContext ctx, ServantEnv env) {
    CookieManager cm = new CookieManager(ctx.getServletRequest(), ctx.getServletResponse());
    data.put("sid", cm.getCookie("sid", "none"));
    cm.setCookie("sid", "v1");
    return 0;
  }

  @Override
  protected void onCreate(ServiceDescription sd) {
  }

  @Override
  protected void onDestroy(ServiceDescription sd) {
  }
}
