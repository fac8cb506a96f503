/*
 * Static access point returning the Tracer.Default that Settings.getToolkit supplies.
 */
package com.renrilia.tracing;

import com.renrilia.settings.Settings;

/**
 * 提供缺省跟踪器
 */
public class TracerFactory {

  private TracerFactory() {
  }

  public static Tracer getDefaultTracer() {
    return Settings.getToolkit(Tracer.Default.class);
  }
}
