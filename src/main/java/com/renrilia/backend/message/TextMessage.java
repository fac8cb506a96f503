/*
 * Collects request bytes as text in a buffer that handlers can read or extend, and returns the
 * buffer's contents as a plain-text response in the context encoding.
 */
package com.renrilia.backend.message;

import com.renrilia.backend.Message;
import com.renrilia.backend.ServantContext;

/**
 * 设置数据主体的内容（text/plain）
 */
public class TextMessage extends Message.Abstract{
    
  protected StringBuilder buf = new StringBuilder();

  public StringBuilder getBuffer(){
    return buf;
  }
  
  /**
   * 将Data作为文本追加到缓冲区
   */
  @Override
  protected void setRequestData(byte[] data,ServantContext ctx){
    // Decodes with the platform default charset, not the context encoding, and appends, so
    // repeated calls accumulate text.
    buf.append(new String(data));
  }
  
  @Override
  protected byte[] getResponseData(ServantContext ctx){
    String data = buf.toString();
    try{
      return data.getBytes(ctx.getEncoding());
    }
    catch(Exception ex){
      LOG.warn("Failed to get byte from string:{}",ex.getMessage());
      return data.getBytes();
    }
  }
  
  
  @Override
  protected String getResponseContentType(String encoding){
    return String.format("text/plain;charset=%s",encoding);
  }
  
}
