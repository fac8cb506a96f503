/*
 * Stores an MD5 hex digest of a request body in a context variable, preferring a value the client
 * sent in the digest header over computing one. The header name, variable id and enable flag come
 * from properties. The digest methods do not consult the flag themselves; callers read it through
 * isEnable.
 */
package com.renrilia.backend.tools;

import com.renrilia.backend.ServantContext;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

public class HttpContentDigest {
  
  /**
   * Defaults to true; it is used only by isEnable.
   */
  protected boolean enable;
  protected String  header = "Content-MD5";
  protected String  varId = "$contentDigest";

  public HttpContentDigest(Properties props) {
    enable = PropertiesConstants.getBoolean(props, "http.digest", true);
    header = PropertiesConstants.getString(props,  "http.digest.header", header);
    varId  = PropertiesConstants.getString(props,  "http.digest.var", varId);
    
  }
  
  public boolean isEnable() {
    return enable;
  }
  
  /**
   * A non-empty header value is stored as sent, without checking it against data; otherwise the
   * text is hashed. Null or empty data stores nothing, leaving any earlier variable value in
   * place.
   */
  public void digest(ServantContext ctx,String data) {
    String md5 = ctx.getRequestHeader(header,null);
    if (StringUtils.isNotEmpty(md5)) {
      PropertiesConstants.setString(ctx, varId, md5);
      return;
    }
    if (StringUtils.isNotEmpty(data)) {
      md5 = DigestUtils.md5Hex(data);
      if (StringUtils.isNotEmpty(md5)) {
        PropertiesConstants.setString(ctx, varId, md5);
      }      
    }
  }
  

  /**
   * Unlike the String variant, only null is skipped here, so an empty array is still hashed and
   * stored.
   */
  public void digest(ServantContext ctx,byte[] data) {
    
    String md5 = ctx.getRequestHeader(header,null);
    
    if (StringUtils.isNotEmpty(md5)) {
      PropertiesConstants.setString(ctx, varId, md5);
      return;
    }
    
    if (data != null) {
      md5 = DigestUtils.md5Hex(data);
      if (StringUtils.isNotEmpty(md5)) {
        PropertiesConstants.setString(ctx, varId, md5);
      }          
    }
  }
}
