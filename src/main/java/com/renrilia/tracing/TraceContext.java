/*
 * Carries one trace's identity across a call: trace id, parent span id, whether it is sampled, and
 * an optional baggage variable set.
 */
package com.renrilia.tracing;

import com.renrilia.settings.Properties;

/**
 * 跟踪上下文
 */
public class TraceContext {

  protected String traceId;

  protected String parentSpanId;

  protected boolean sampled;

  /**
   * Stays null until setBaggage is called.
   */
  protected Properties baggage = null;

  public TraceContext(String traceId, String parentSpanId, boolean sampled) {
    this.traceId = traceId;
    this.parentSpanId = parentSpanId;
    this.sampled = sampled;
  }

  public String getTraceId() {
    return traceId;
  }

  public boolean isSampled() {
    return sampled;
  }

  public void setBaggage(Properties baggage) {
    this.baggage = baggage;
  }
}
