/*
 * Builds one request metric from each trace span, naming and labeling it from the span's HTTP
 * method and path.
 */
package com.renrilia.backend.metrics;

import com.renrilia.rrm.RRData;
import com.renrilia.settings.DataProviderProperties;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.tracing.RRDExtractor;
import com.renrilia.tracing.TraceSpan;

/**
 * 从跟踪信息提取请求响应测量。
 */
public class ServiceRRDExtractor extends RRDExtractor.Abstract{

  /**
   * Template filled from span properties; a POST to /api/x gives the id "svc.thpt:(POST)/api/x".
   */
  protected String $id = "svc.thpt:(${http.method})${http.path}";
  protected String name = "svc.thpt";
  protected String $method = "${http.method}";
  protected String $path = "${http.path}";

  @Override
  protected RRData createRRData(TraceSpan span){
    DataProviderProperties props = new DataProviderProperties(span);
    ServiceMetrics metrics = new ServiceMetrics(
      PropertiesConstants.transform(props,$id,"svc.thpt"),name,
      PropertiesConstants.transform(props,$method,"GET"),
      PropertiesConstants.transform(props,$path,"/core/Unknown")
      );
    // A span counts as an error when its "code" tag is anything but "Ok"; a span without the tag
    // counts as a success.
    metrics.count(span.getDuration(),!span.getTag("code","Ok").equals("Ok"));
    return metrics;
  }
  
  @Override
  public void configure(Properties p){
    name = PropertiesConstants.getString(p,"name",name,true);
    // Read raw so the ${...} placeholders stay unexpanded until each span supplies its own values.
    $id = PropertiesConstants.getRaw(p,"id",$id);
    $method = PropertiesConstants.getRaw(p,"method",$method);
    $path = PropertiesConstants.getRaw(p,"path",$path);
  }
  
}
