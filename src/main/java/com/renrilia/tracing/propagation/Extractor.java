/*
 * Reads a trace context from a carrier; Tracer.Default treats null as none.
 */
package com.renrilia.tracing.propagation;

import com.renrilia.tracing.TraceContext;
import com.renrilia.tracing.TraceHelper;

/**
 * 从载体(例如Http请求)中提取跟踪上下文
 */
public interface Extractor<C> {
  TraceContext extract(C carrier, TraceHelper helper);
}
