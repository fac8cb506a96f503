/*
 * Handles multipart file uploads and answers with a JSON summary. init parses the servlet request
 * into disk-backed items and creates an empty root. handle then walks the file parts, lets a
 * caller-supplied handler process each one and fill its result map, and stores all results under
 * "files" in root. getResponseData adds duration and trace to root and serializes it in the
 * context encoding. setRequestData ignores raw bytes, so parts come only from init.
 */
package com.renrilia.backend.message;

import com.renrilia.backend.Message;
import com.renrilia.backend.ServantContext;
import com.renrilia.backend.fileupload.ServletFileUpload;
import com.renrilia.backend.impl.ServantContextImpl;
import com.renrilia.json.JsonFactory;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.settings.Settings;
import com.renrilia.util.JsonTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload2.core.DiskFileItem;
import org.apache.commons.fileupload2.core.DiskFileItemFactory;
import org.apache.commons.fileupload2.core.FileUploadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件上传处理Message。
 * <p>JSON请求中增加 duration（耗时） 和 trace（跟踪号）</p>。
 */
public class MultiPartForm extends Message.Abstract{

  protected static final Logger LOG = LoggerFactory.getLogger(MultiPartForm.class);
  protected static final JsonFactory jsonFactory = Settings.getToolkit(JsonFactory.class);

  protected List<DiskFileItem> fileItems = null;

  protected Map<String,Object> root = null;

  public Map<String,Object> getRoot(){
    return root;
  }

  public List<DiskFileItem> getFileItems(){
    return fileItems;
  }

  /**
   * 解析上传请求
   */
  @Override
  public void init(ServantContext ctx) {
    // The cast requires the servlet-backed context implementation; any other ServantContext type
    // fails here.
    ServantContextImpl httpCtx = (ServantContextImpl)ctx;
    ServletFileUpload fileUpload = new ServletFileUpload(Settings.getToolkit(DiskFileItemFactory.class));
    try{
      // On a parse error fileItems stays null, and handle later does nothing.
      fileItems = fileUpload.parseRequest(httpCtx.getServletRequest());
    }
    catch(FileUploadException e){
      LOG.error("Failed to parse upload request.",e);
    }
    // Assigned after the parse so that root exists even when parsing fails.
    root = new HashMap<>();
  }
  
  @Override
  protected void setRequestData(byte[] data,ServantContext ctx){
  }
  
  @Override
  protected byte[] getResponseData(ServantContext ctx){
    JsonTools.setString(root,"duration",String.valueOf(ctx.getDuration()));
    JsonTools.setString(root,"trace",PropertiesConstants.getString(ctx,"$httpTraceId",null));
    String data = getOutputData(ctx,root);
    try{
      return data.getBytes(ctx.getEncoding());
    }
    catch(Exception ex){
      LOG.warn("Failed to get byte from string:{}",ex.getMessage());
      return data.getBytes();
    }
  }
  
  /**
   * 获得输出的JSON数据
   */
  protected String getOutputData(ServantContext ctx,Map<String,Object> data){
    // No pretty option or output path applies here, unlike the JSON message handler.
    String response = jsonFactory.toJsonString(data);
    return jsonFactory.wrapJsonp(ctx,response);
  }
    
  @Override
  protected String getResponseContentType(String encoding){
    return String.format("application/json;charset=%s",encoding);
  }
  
  /**
   * Callback for one uploaded file; it may add entries to fileResult, which already holds field,
   * name and size.
   */
  public interface FileItemHandler{
    public void handle(ServantContext ctx,Object cookies, DiskFileItem item,Map<String,Object> fileResult);
  }
  
  public void handle(ServantContext ctx,Object cookies,FileItemHandler handler){
    if (fileItems != null && !fileItems.isEmpty()){
      // 迭代逐个文件处理
      Map<String,Object> result = new HashMap<>();
      for (DiskFileItem item : fileItems){
        // Skips form fields and null entries, so only file parts are reported.
        if (item == null || item.isFormField()){
          continue;
        }
        Map<String,Object> fileResult = new HashMap<>();
        fileResult.put("field",item.getFieldName());
        fileResult.put("name",item.getName());
        fileResult.put("size",item.getSize());

        handler.handle(ctx,cookies,item,fileResult);

        // Keyed by field name, so two files sent under the same field keep only the later result.
        result.put(item.getFieldName(),fileResult);
      }

      // Reached only when items exist; otherwise root has no "files" key.
      getRoot().put("files",result);
    }
  }
  
}
