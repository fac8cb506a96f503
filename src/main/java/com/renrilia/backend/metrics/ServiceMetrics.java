/*
 * Counts request durations and errors for one HTTP method and path, and exposes them as metrics
 * samples. Counter keeps the duration and count fields, and this class adds method and path as
 * attributes and labels. report emits one sample per measure: max, min, avg, total count and error
 * count.
 */
package com.renrilia.backend.metrics;

import com.renrilia.metrics.DefaultMetricsSample;
import com.renrilia.metrics.MetricsCollector;
import com.renrilia.metrics.MetricsSample;
import com.renrilia.rrm.Counter;
import com.renrilia.rrm.RRData;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Servlet 请求监控
 */
public class ServiceMetrics extends Counter{
  
  protected String path;
  protected String method;

  public ServiceMetrics(String id,String metricsName,String method,String path){
    super(id,metricsName);
    this.path = path;
    this.method = method;
  }
  
  @Override
  public RRData copy(){
    // Copies every counter field, so the copy reports the same figures the source held at copy
    // time.
    ServiceMetrics other = new ServiceMetrics(getId(),getMetricsName(),method,path);
    other.durationAvg = durationAvg;
    other.durationMax = durationMax;
    other.durationMin = durationMin;
    other.totalTimes = totalTimes;
    other.errorTimes = errorTimes;
    return other;
  }

  @Override
  public void listAttrs(List<Pair<String,String>> list){
    list.add(Pair.of("method",method));
    list.add(Pair.of("path",path));
  }
  
  @Override
  public void report(MetricsCollector collector,Properties p){
    // Without a collector nothing is emitted.
    if (collector == null){
      return;
    }
    report(collector,p,"max",durationMax);
    report(collector,p,"min",durationMin);
    report(collector,p,"avg",durationAvg);
    report(collector,p,"tms",totalTimes);
    report(collector,p,"err",errorTimes);
  }

  protected void report(MetricsCollector collector,Properties p,String measureId,double value){
    // For the measure "avg", the name is built by getOutputMetricsName from the base metrics name
    // and "avg". Every sample carries path and method labels, so samples from different endpoints
    // stay apart.
    String metricsName = getOutputMetricsName(getMetricsName(),measureId);
    MetricsSample sample = new DefaultMetricsSample(metricsName);
    Properties labels = sample.getLabels(true);
    PropertiesConstants.setString(labels,"path",path);
    PropertiesConstants.setString(labels,"method",method);
    sample.setValue(value);
    collector.output(sample,p);
  }

}
