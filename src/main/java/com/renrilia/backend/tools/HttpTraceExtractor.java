/*
 * Builds a tracing context from incoming B3 headers, collecting the trace ID, parent span ID,
 * sampling decision and every header that carries the baggage prefix. A new trace ID is generated
 * when none arrives, and the helper creates the context, which then receives the baggage.
 * configure replaces the baggage prefix and the default sampling decision.
 */
package com.renrilia.backend.tools;

import com.renrilia.settings.DefaultProperties;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.tracing.TraceContext;
import com.renrilia.tracing.TraceHelper;
import com.renrilia.tracing.propagation.Extractor;
import com.renrilia.util.Configurable;
import com.renrilia.util.TypeTools;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Enumeration;

import org.apache.commons.lang3.StringUtils;

public class HttpTraceExtractor implements Extractor<HttpServletRequest> , Configurable {
  
  protected String  baggagePrefix = "baggage-";
  /**
   * Used only when neither a sampled nor a flags header arrives.
   */
  protected boolean dftSampled = true;

  @Override
  public TraceContext extract(HttpServletRequest carrier,TraceHelper helper) {
    
    Enumeration<String> headerNames = carrier.getHeaderNames();
    String traceId      = null;
    String parentSpanId = null;
    boolean sampled     = this.dftSampled;
    String name;
    
    DefaultProperties baggage  = new DefaultProperties();
    
    // B3 names are compared ignoring case, but the baggage prefix test is case-sensitive.
    while (headerNames.hasMoreElements()) {
      name = headerNames.nextElement();
      if (name.equalsIgnoreCase("X-B3-TraceId")) {
        traceId = carrier.getHeader(name);
      } else if (name.equalsIgnoreCase("X-B3-SpanId")) {
        parentSpanId = carrier.getHeader(name);
      } else if (name.equalsIgnoreCase("X-B3-Sampled")) {
        // Sampled only when the value parses to 1; when both this and the flags header are
        // present, whichever the enumeration returns last decides.
        sampled = TypeTools.getInt(carrier.getHeader(name),0) == 1;
      } else if (name.equalsIgnoreCase("X-B3-Flags")) {
        sampled = TypeTools.getInt(carrier.getHeader(name),0) == 1;
      } else if (name.startsWith(this.baggagePrefix)) {
        // The baggage key is the full header name, prefix included.
        PropertiesConstants.setString(baggage, name, carrier.getHeader(name));
      }
    }
    
    // Only the trace ID is generated; the parent span ID may stay null.
    if (StringUtils.isEmpty(traceId)) {
      traceId = helper.newTraceId();
    }
    
    TraceContext context = helper.newTraceContext(traceId, parentSpanId, sampled);
    // Baggage is attached only when the helper actually returns a context.
    if (context != null) {
      context.setBaggage(baggage);
    }
    return context;
  }

  /**
   * Each setting falls back to the current field value, so calling this again keeps values not
   * present in p.
   */
  @Override
  public void configure(Properties p) {
    this.baggagePrefix = PropertiesConstants.getString(p, "tracing.baggagePrefix", baggagePrefix);
    this.dftSampled    = PropertiesConstants.getBoolean(p,"tracing.sampled",dftSampled);
  }
  

}
