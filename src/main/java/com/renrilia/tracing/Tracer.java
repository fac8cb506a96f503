/*
 * Tracks the trace context of the current thread: startSpan extracts or creates a context, passing
 * itself as the TraceHelper, stores it in a ThreadLocal and opens a span. finishSpan closes the
 * span, clears the ThreadLocal and hands sampled spans to the configured RRDExtractor. Both calls
 * must run on the same thread, since the ThreadLocal holds one context per thread.
 */
package com.renrilia.tracing;

import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.tracing.propagation.Extractor;
import com.renrilia.util.Configurable;
import com.renrilia.util.Factory;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 跟踪器：维护当前线程的活动跟踪上下文
 */
public interface Tracer extends TraceHelper {

  /**
   * 当前线程的活动跟踪上下文
   */
  TraceContext activeContext();

  /**
   * 从载体中提取跟踪上下文，置为活动的，并开始一个span
   */
  <C> TraceSpan startSpan(String name, C carrier, Extractor<C> extractor);

  /**
   * 结束span，清除活动的跟踪上下文，采样的交给RRDExtractor
   */
  void finishSpan(TraceSpan span);

  /**
   * 缺省实现，RRDExtractor由设置tracing.extractor指定，并以全局设置配置
   */
  public static class Default implements Tracer, Configurable {

    protected static final Logger LOG = LoggerFactory.getLogger(Tracer.class);

    protected final ThreadLocal<TraceContext> active = new ThreadLocal<>();

    protected RRDExtractor extractor = null;

    @Override
    public void configure(Properties p) {
      // The RRDExtractor class comes from tracing.extractor; if newInstance fails the error is
      // only logged, extractor stays null and finishSpan records no data.
      String module = PropertiesConstants.getString(p, "tracing.extractor",
          "com.renrilia.backend.metrics.ServiceRRDExtractor");
      try {
        extractor = new Factory<RRDExtractor>().newInstance(module);
        extractor.configure(p);
      } catch (Exception ex) {
        LOG.error("Can not create rrd extractor:{}", module, ex);
      }
    }

    @Override
    public String newTraceId() {
      // A random UUID with its four dashes removed, giving 32 hex characters.
      return UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public TraceContext newTraceContext(String traceId, String parentSpanId, boolean sampled) {
      return new TraceContext(traceId, parentSpanId, sampled);
    }

    @Override
    public TraceContext activeContext() {
      return active.get();
    }

    @Override
    public <C> TraceSpan startSpan(String name, C carrier, Extractor<C> extractor) {
      // Here extractor is the method parameter, which shadows the RRDExtractor field.
      TraceContext context = extractor.extract(carrier, this);
      if (context == null) {
        // Without an incoming context a new root trace starts with a fresh id, no parent and
        // sampling on.
        context = newTraceContext(newTraceId(), null, true);
      }
      active.set(context);
      return new TraceSpan(name, context);
    }

    @Override
    public void finishSpan(TraceSpan span) {
      span.finish();
      active.remove();
      // 不采样的调用不计入测量
      if (extractor != null && span.getContext().isSampled()) {
        extractor.extract(span);
      }
    }
  }
}
