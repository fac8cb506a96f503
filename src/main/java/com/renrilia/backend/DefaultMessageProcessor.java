/*
 * Handles one HTTP request from start to finish. configure builds the normalizer, registry,
 * factory and access controller from one XML element, and messageProc uses them for each call.
 * Each request is wrapped in a new context, traced in a span, normalized to a service path and
 * admitted or refused by the access controller. An admitted request is served by a servant
 * borrowed from the pool for its method and path. Servant errors become return codes and are
 * passed to the exception-handler pool when one exists; configure must run before messageProc
 * because these fields start out null.
 */
package com.renrilia.backend;

import com.renrilia.backend.description.ServiceDescription;
import com.renrilia.backend.description.catalog.ServantCatalog;
import com.renrilia.backend.description.catalog.ServantCatalogNode;
import com.renrilia.backend.impl.ServantContextImpl;
import com.renrilia.backend.impl.ServantFactoryImpl;
import com.renrilia.backend.impl.ServantRegistryImpl;
import com.renrilia.backend.normalize.DefaultNormalizer;
import com.renrilia.backend.normalize.PathPatternSupport;
import com.renrilia.backend.tools.HttpTraceExtractor;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.settings.Settings;
import com.renrilia.settings.XmlElementProperties;
import com.renrilia.tracing.TraceSpan;
import com.renrilia.tracing.Tracer;
import com.renrilia.tracing.TracerFactory;
import com.renrilia.util.BaseException;
import com.renrilia.util.DateTools;
import com.renrilia.util.Factory;
import com.renrilia.util.XMLConfigurable;
import com.renrilia.util.XmlTools;
import com.renrilia.util.catalog.Path;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * 缺省的消息处理器：把请求路径映射到服务，从服务池中借出服务对象处理
 */
public class DefaultMessageProcessor implements MessageProcessor, XMLConfigurable, ServantEnv {

  protected static final Logger LOG = LoggerFactory.getLogger(DefaultMessageProcessor.class);

  /**
   * Service path used to look up the pool whose exception handler processes failed calls.
   */
  protected static final String EXCEPTION_HANDLER = "/core/ExceptionHandler";

  protected String encoding = "utf-8";

  /**
   * Read from intercept.mode and handed to every new context.
   */
  protected boolean interceptMode = false;

  protected Normalizer normalizer = null;

  protected ServantRegistry registry = null;

  protected ServantFactory factory = null;

  protected AccessController accessController = null;

  /**
   * Looked up once, when the processor is constructed.
   */
  protected HttpTraceExtractor traceExtractor = Settings.getToolkit(HttpTraceExtractor.class);

  @Override
  public void configure(Element e, Properties p) {
    // All settings below are read through this wrapper of the element over p.
    Properties props = new XmlElementProperties(e, p);
    encoding = PropertiesConstants.getString(props, "encoding", encoding);
    interceptMode = PropertiesConstants.getBoolean(props, "intercept.mode", interceptMode);

    // The normalizer child element may name a module; DefaultNormalizer is used otherwise.
    normalizer = new Factory<Normalizer>().newInstance(XmlTools.child(e, "normalizer"), props, "module",
        DefaultNormalizer.class.getName());
    registry = new ServantRegistryImpl();
    registry.configure(e, props);
    factory = new ServantFactoryImpl();
    factory.configure(props);
    // In the same way, the acl child element chooses the access controller, and
    // AccessController.Default is the fallback.
    accessController = new Factory<AccessController>().newInstance(XmlTools.child(e, "acl"), props, "module",
        AccessController.Default.class.getName());

    // Pattern bindings are applied only for normalizers that support path patterns, walking from
    // the root of each catalog.
    if (normalizer instanceof PathPatternSupport) {
      for (ServantCatalog catalog : registry.getServantCatalog()) {
        applyPattern((PathPatternSupport) normalizer, (ServantCatalogNode) catalog.getRoot());
      }
    }
  }

  /**
   * 把带有pattern属性的服务绑定到路径模式
   */
  protected void applyPattern(PathPatternSupport support, ServantCatalogNode node) {
    for (ServiceDescription sd : node.list()) {
      // A missing pattern reads as empty and the service is skipped, so only services that declare
      // pattern get bound.
      String pattern = PropertiesConstants.getString(sd.getProperties(), "pattern", "", true);
      if (StringUtils.isNotEmpty(pattern)) {
        support.apply(sd.getId(), pattern);
      }
    }
    // Recursing depth first also binds services in nested directories.
    for (ServantCatalogNode child : node.getChildren()) {
      applyPattern(support, child);
    }
  }

  @Override
  public void messageProc(String method, HttpServletRequest request, HttpServletResponse response) {
    // A fresh context for each call carries the request, response, encoding and intercept mode.
    ServantContextImpl ctx = new ServantContextImpl(request, response, encoding, interceptMode);
    Tracer tracer = TracerFactory.getDefaultTracer();
    // The span opens before any work, so it also covers refused and failed calls; the outer
    // finally closes it.
    TraceSpan span = tracer.startSpan("http", request, traceExtractor);
    span.setTag("http.method", method);
    try {
      Path path = normalizer.normalize(ctx, request);
      span.setTag("http.path", path.getPath());
      // Client key for access counting, with empty text when the context has no $httpClientIp.
      String client = PropertiesConstants.getString(ctx, "$httpClientIp", "");
      // A refused call gets 403 with code core.e1010 and skips both doService and accessEnd, which
      // matches the controller not having counted it.
      if (!accessController.accessStart(client, path, ctx)) {
        ctx.setReturn(403, "core.e1010", "Access denied:" + path.getPath());
      } else {
        try {
          doService(ctx, method, path);
        } finally {
          // Calling accessEnd in finally drops the in-flight count even when doService throws.
          accessController.accessEnd(client, path, ctx);
        }
      }
      // The end time is set before finish, so durations read afterwards stop at this point.
      ctx.setEndTime(DateTools.getCurrentNanos());
      ctx.finish();
    } catch (Exception ex) {
      LOG.error("Failed to finish the request:{}", ex.getMessage(), ex);
      response.setStatus(500);
    } finally {
      // The trace records whatever return code the context holds, whichever path the call took.
      span.setTag("code", ctx.getReturnCode());
      tracer.finishSpan(span);
    }
  }

  /**
   * 从服务池中借出服务对象处理请求，异常时交给异常处理服务
   */
  protected void doService(ServantContextImpl ctx, String method, Path path) {
    try {
      // No pool for this method and path means no service was found, and the call is answered with
      // 404.
      ServantPool pool = factory.getPool(registry, method, path);
      if (pool == null) {
        ctx.setReturn(404, "core.e1014", "Service is not found:" + path.getPath());
        return;
      }
      // Returning the servant in finally keeps a throwing action from leaving a pooled object
      // borrowed.
      Servant servant = pool.borrowObject();
      try {
        servant.action(ctx, this);
      } finally {
        pool.returnObject(servant);
      }
    } catch (BaseException ex) {
      // A BaseException is treated as a client error and becomes 400 with its own code and
      // message.
      ctx.setReturn(400, ex.getCode(), ex.getMessage());
      handleException(ctx, method);
    } catch (Exception ex) {
      // Any other exception is logged with the path and reported as 500 core.e1012.
      LOG.error("Failed to execute servant:{}", path.getPath(), ex);
      ctx.setReturn(500, "core.e1012", ex.getMessage());
      handleException(ctx, method);
    }
  }

  protected void handleException(ServantContextImpl ctx, String method) {
    // Looks up the handler pool under the same HTTP method; without one, the return already set
    // stays as the answer. An exception thrown by the handler escapes doService and is caught in
    // messageProc.
    ServantPool pool = factory.getPool(registry, method, new Path(EXCEPTION_HANDLER));
    if (pool != null) {
      pool.getExceptionHandler().action(ctx, this);
    }
  }

  @Override
  public AccessController getAccessController() {
    return accessController;
  }

  @Override
  public ServantRegistry getServantRegistry() {
    return registry;
  }

  @Override
  public ServantFactory getServantFactory() {
    return factory;
  }
}
