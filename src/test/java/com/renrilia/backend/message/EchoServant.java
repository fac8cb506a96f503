/*
 * Test servant whose kind, read once from the service description in onCreate, picks how action
 * treats the request. The kinds yaml, text, req and multi each fetch that message type from the
 * context and work on it directly. Any other kind uses the inherited action, through which the
 * tests see the output of onJson. onJson echoes the content digest and q, and on request narrows
 * the output or turns on client caching.
 */
package com.renrilia.backend.message;

import com.renrilia.backend.Servant;
import com.renrilia.backend.ServantContext;
import com.renrilia.backend.ServantEnv;
import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.settings.PropertiesConstants;

import java.util.Map;

/**
 * A user's servant: the service attribute kind picks the message (json, yaml, text, req, multi).
 */
public class EchoServant extends Servant.Abstract {

  protected String kind;

  @Override
  protected void onCreate(ServiceDescription sd) {
    // The default is json, so a service without a kind attribute takes the inherited action path.
    kind = PropertiesConstants.getString(sd.getProperties(), "kind", "json", true);
  }

  @Override
  protected void onDestroy(ServiceDescription sd) {
  }

  @Override
  public int action(ServantContext ctx, ServantEnv env) {
    switch (kind) {
      case "yaml":
        ((YamlMessage) ctx.asMessage(YamlMessage.class, true)).getData().put("seen", "yaml");
        return 0;
      case "text":
        ((TextMessage) ctx.asMessage(TextMessage.class, true)).getBuffer().append("!");
        return 0;
      case "req":
        // Puts the top-level JSON keys of the request into a response header, so the test can read
        // them without a body.
        ctx.setResponseHeader("X-Keys", ((JsonRequestMessage) ctx.asMessage(JsonRequestMessage.class, true)).getRoot().keySet().toString());
        return 0;
      case "multi":
        ((MultiPartForm) ctx.asMessage(MultiPartForm.class, true)).handle(ctx, null,
            (c, cookies, item, r) -> r.put("type", item.getContentType()));
        return 0;
      default:
        return super.action(ctx, env);
    }
  }

  @Override
  protected int onJson(Map<String, Object> data, ServantContext ctx, ServantEnv env) {
    data.put("digest", PropertiesConstants.getString(ctx, "$contentDigest", ""));
    data.put("q", PropertiesConstants.getString(ctx, "q", ""));
    if (PropertiesConstants.getBoolean(ctx, "only", false)) {
      ((JsonMessage) ctx.asMessage(JsonMessage.class, false)).setOutputPath("$.data");
    }
    if (PropertiesConstants.getBoolean(ctx, "cache", false)) {
      PropertiesConstants.setString(ctx, "$enableClientCache", "true");
    }
    return 0;
  }
}
