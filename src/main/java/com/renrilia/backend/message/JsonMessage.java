/*
 * Turns a request body into a JSON object tree and sends that same tree back as the response.
 * setRequestData decodes the bytes with the context encoding and parses them into root, which
 * handlers then read or change through getRoot and getData. getResponseData stamps duration,
 * trace, code and reason onto root, serializes it (narrowed by outputPath when one is set), and
 * encodes the text back to bytes.
 */
package com.renrilia.backend.message;

import com.renrilia.backend.Message;
import com.renrilia.backend.ServantContext;
import com.renrilia.json.JsonFactory;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.settings.Settings;
import com.renrilia.util.JsonTools;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * JSON消息处理，自动在JSON请求中增加 duration（耗时） 和 trace（跟踪号）
 */
public class JsonMessage extends Message.Abstract{

  /**
   * Shared by every instance and by subclasses, which reuse it for JSON path lookups.
   */
  protected static final JsonFactory jsonFactory = Settings.getToolkit(JsonFactory.class);

  protected Map<String,Object> root = null;

  protected String outputPath = null;

  public Map<String,Object> getRoot(){
    return root;
  }

  @SuppressWarnings("unchecked")
  public Map<String,Object> getData(){
    // Creates and stores an empty map under "data" the first time it is asked for; an existing
    // non-map value under that key makes the cast fail.
    return (Map<String,Object>) getRoot().computeIfAbsent("data",(k)->new HashMap<>());
  }

  public void setOutputPath(String path){
    outputPath = path;
  }
  
  /**
   * 获取输入的JSON数据内容
   */
  @SuppressWarnings("unchecked")
  protected Map<String,Object> getInputData(ServantContext ctx,String data){
    // A body whose top level is an array or scalar gives a fresh empty map, so root is always a
    // map.
    Object rootObj = jsonFactory.fromJsonString(data);
    if (rootObj instanceof Map){
      return (Map<String, Object>) rootObj;
    }
    // 不匹配
    return new HashMap<>();
  }
  
  /**
   * 获得输出的JSON数据
   */
  protected String getOutputData(ServantContext ctx,Map<String,Object> data,String jsonPath){
    Object outputObject = data;
    if (StringUtils.isNotEmpty(jsonPath)){
      try {
        // If the path cannot be resolved or yields null, the whole root is written instead; for
        // example, a path into a missing key outputs the full object.
        outputObject = jsonFactory.readJsonPath(outputObject,jsonPath);
      }
      catch(Exception ex){
        LOG.error("Can not location jsonpath:{}",jsonPath);
      }
      outputObject = outputObject == null ? data : outputObject;
    }
    // Pretty-printing stays on unless the context sets "pretty" to false.
    boolean pretty = PropertiesConstants.getBoolean(ctx,"pretty",true);
    String response = jsonFactory.toJsonString(outputObject,pretty);
    return jsonFactory.wrapJsonp(ctx,response);
  }
    
  @Override
  public String getResponseContentType(String encoding){
    return String.format("application/json;charset=%s",encoding);
  }
  
  /**
   * 将data解析为JSON对象
   */
  @Override
  protected void setRequestData(byte[] data,ServantContext ctx){
    if (data != null){
      try{
        String text = new String(data,ctx.getEncoding());
        root = getInputData(ctx,text);
      }
      catch(Exception ex){
        LOG.warn("Failed to get string from byte[]:{}",ex.getMessage());
      }
    }
    // 容错，或者无数据
    if (root == null){
      // Runs for a null body and also when decoding or parsing throws, so handlers never see a
      // null root.
      root = new HashMap<>();
    }
  }
  
  @Override
  protected byte[] getResponseData(ServantContext ctx){
    // These four keys overwrite any same-named keys sent in the request, because the response
    // reuses the request's root.
    JsonTools.setString(root,"duration",String.valueOf(ctx.getDuration()));
    JsonTools.setString(root,"trace",PropertiesConstants.getString(ctx,"$httpTraceId",null));
    JsonTools.setString(root,"code",ctx.getReturnCode());
    JsonTools.setString(root,"reason",ctx.getReason());
    String data = getOutputData(ctx,root,outputPath);
    try{
      return data.getBytes(ctx.getEncoding());
    }
    catch(Exception ex){
      LOG.warn("Failed to get byte from string:{}",ex.getMessage());
      // Falls back to the platform default charset when the context encoding cannot be used.
      return data.getBytes();
    }
  }
  
}
