/*
 * Parses a JSON request body into a map that handlers read through getRoot, but sends an empty
 * response body. Parsing matches the JSON message handler: bytes are decoded with the context
 * encoding, and any failure or non-object body leaves an empty map. The content type is a format
 * string that setContentType can replace.
 */
package com.renrilia.backend.message;

import com.renrilia.backend.Message;
import com.renrilia.backend.ServantContext;
import com.renrilia.json.JsonFactory;
import com.renrilia.settings.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON 文本消息处理。
 * <p>针对 application/json Mime</p>。
 */
public class JsonRequestMessage extends Message.Abstract{
  
  protected static final JsonFactory jsonFactory = Settings.getToolkit(JsonFactory.class);
  
  protected Map<String,Object> root = null;

  protected String outputPath = null;

  public Map<String,Object> getRoot(){
    return root;
  }

  public void setOutputPath(String path){
    outputPath = path;
  }
  
  /**
   * Must hold exactly one %s, which receives the response encoding in getResponseContentType.
   */
  protected String contentType = "application/json;charset=%s";

  public void setContentType(String type){
    contentType = type;
  }

  /**
   * 获取输入的JSON数据内容
   */
  @SuppressWarnings("unchecked")
  protected Map<String,Object> getInputData(ServantContext ctx,String data){
    Object rootObj = jsonFactory.fromJsonString(data);
    // Non-object JSON, such as an array, gives an empty map instead.
    if (rootObj instanceof Map){
      return (Map<String, Object>) rootObj;
    }
    // 不匹配
    return new HashMap<>();
  }

  @Override
  public String getResponseContentType(String encoding){
    return String.format(contentType,encoding);
  }
  
  /**
   * 将data解析为JSON对象
   */
  @Override
  protected void setRequestData(byte[] data,ServantContext ctx){
    if (data != null){
      try {
        String text = new String(data,ctx.getEncoding());
        root = getInputData(ctx,text);
      }
      catch(Exception ex){
        LOG.warn("Failed to get string from byte[]:{}",ex.getMessage());
      }
    }
    // 容错，或者无数据
    if (root == null){
      root = new HashMap<>();
    }
  }
  
  @Override
  protected byte[] getResponseData(ServantContext ctx){
    // Writes nothing, whatever root or outputPath hold.
    return new byte[0];
  }
  
}
