/*
 * Turns finished trace spans into RRData: subclasses of Abstract build the record, and extract
 * stores it in the global RRModelDataBase stamped with wall-clock milliseconds.
 */
package com.renrilia.tracing;

import com.renrilia.rrm.RRData;
import com.renrilia.rrm.RRModelDataBase;
import com.renrilia.util.Configurable;

/**
 * 从结束的跟踪记录中提取RRData，存入RRModelDataBase
 */
public interface RRDExtractor extends Configurable {

  void extract(TraceSpan span);

  public abstract static class Abstract implements RRDExtractor {

    @Override
    public void extract(TraceSpan span) {
      RRData data = createRRData(span);
      // A null record means the span yields no data, so nothing is written.
      if (data != null) {
        RRModelDataBase.get().update(data, System.currentTimeMillis());
      }
    }

    protected abstract RRData createRRData(TraceSpan span);
  }
}
