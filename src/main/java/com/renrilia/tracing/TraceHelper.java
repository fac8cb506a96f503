/*
 * Id and context factory that extractors use to build contexts.
 */
package com.renrilia.tracing;

/**
 * 提取跟踪上下文时用到的帮助方法
 */
public interface TraceHelper {

  String newTraceId();

  TraceContext newTraceContext(String traceId, String parentSpanId, boolean sampled);
}
