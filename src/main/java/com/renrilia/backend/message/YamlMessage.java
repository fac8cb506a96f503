/*
 * Follows the same flow as the JSON message handler, but parses the request body as YAML and
 * writes the response as YAML. The duration, trace, code and reason fields are still added by the
 * inherited getResponseData.
 */
package com.renrilia.backend.message;

import com.renrilia.backend.ServantContext;
import com.renrilia.settings.Settings;
import com.renrilia.yaml.YamlFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * YAML消息处理，自动在请求中增加 duration（耗时） 和 trace（跟踪号）
 */
public class YamlMessage extends JsonMessage{

  protected static final YamlFactory yamlFactory = Settings.getToolkit(YamlFactory.class);

  @SuppressWarnings("unchecked")
  @Override
  protected Map<String,Object> getInputData(ServantContext ctx,String data){
    // A YAML document whose top level is not a mapping gives an empty map.
    Object rootObj = yamlFactory.fromYamlString(data);
    if (rootObj instanceof Map){
      return (Map<String,Object>) rootObj;
    }
    // 不匹配
    return new HashMap<>();
  }

  @Override
  protected String getOutputData(ServantContext ctx,Map<String,Object> data,String jsonPath){
    Object outputObject = data;
    // Uses the outputPath field directly; getResponseData passes that same field as jsonPath, and
    // narrowing uses JSON path syntax through the inherited jsonFactory.
    if (StringUtils.isNotEmpty(outputPath)){
      try{
        outputObject = jsonFactory.readJsonPath(outputObject,outputPath);
      }
      catch(Exception ex){
        LOG.error("Can not location jsonpath:{}",outputPath);
      }
      outputObject = outputObject == null ? data : outputObject;
    }
    // No pretty flag or JSONP wrapping applies to the YAML output.
    return yamlFactory.toYamlString(outputObject);
  }

  @Override
  public String getResponseContentType(String encoding){
    return String.format("text/yaml;charset=%s",encoding);
  }

}
