/*
 * Reads request cookies and builds response cookies using defaults taken from properties: secure,
 * httpOnly, SameSite, time to live and path. The shorter setCookie overloads each fill their
 * missing arguments from these defaults and delegate to the seven-argument form. newCookie builds
 * a cookie with the same defaults but leaves adding it to the caller.
 */
package com.renrilia.backend.tools;

import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class HttpCookieTool {

  protected boolean  dftSecure;         
  protected boolean  dftHttpOnly;       
  /**
   * Not read by the constructor; while it is empty, no Domain attribute is set.
   */
  protected String   dftDomain          = "";
  /**
   * A negative max age makes the servlet container send a session cookie that is not stored
   * persistently.
   */
  protected int      dftTimeToLive      = -1;
  protected String   dftPath            = "/";
  protected SameSite dftSameSite;

  /**
   * Secure and httpOnly default to true and SameSite to None.
   */
  public HttpCookieTool(Properties props) {
    this.dftSecure    = PropertiesConstants.getBoolean(props, "cookie.secure", true);
    this.dftHttpOnly  = PropertiesConstants.getBoolean(props, "cookie.httpOnly", true);
    this.dftSameSite  = SameSite.get(
        PropertiesConstants.getString(props, "cookie.sameSite", SameSite.NONE.getAttributeValue()));
    this.dftTimeToLive = PropertiesConstants.getInt(props, "cookie.ttl", dftTimeToLive);
    this.dftPath  = PropertiesConstants.getString(props, "cookie.path", dftPath);
  }
  
  public enum SameSite {
    NONE("None"), STRICT("Strict"), LAX("Lax"), NULL("Null");
    private String attributeValue;
    private SameSite(String value) {
      this.attributeValue = value;
    }
    public String getAttributeValue() {
      return attributeValue;
    }
    /**
     * Matches the upper-cased enum name, so "lax" gives LAX and "null" gives NULL; null input or
     * an unknown name is caught and maps to NONE.
     */
    public static SameSite get(String value) {
      try {
        return SameSite.valueOf(value.toUpperCase());
      }catch (Exception ex) {}
      return SameSite.NONE;
    }
    
  }
  
  /**
   * Returns the first cookie whose name matches exactly, case-sensitively; dft when there is no
   * match or the request has no cookies.
   */
  public String getCookie(HttpServletRequest request, String name, String dft) {
    Cookie[] cookies =  request.getCookies();
    if (cookies!= null) {
      for (Cookie cookie:cookies) {
        if (cookie.getName().equals(name)) {
          return cookie.getValue();
        }
      }
    }
    return dft;
  }
  
  
  public void setCookie(HttpServletResponse response, String name, String value) {
    setCookie(response, name, value, dftPath, dftTimeToLive, dftSecure, dftHttpOnly);
  }

  public void setCookie(HttpServletResponse response, String name, String value,
      String path) {
    setCookie(response, name, value, path, dftTimeToLive, dftSecure, dftHttpOnly);
  }

  public void setCookie(HttpServletResponse response, String name, String value,
      String path, int ttl) {
    setCookie(response, name, value, path, ttl, dftSecure, dftHttpOnly);
  }

  public void setCookie(HttpServletResponse response, String name, String value,
      String path, int ttl, boolean secure) {
    setCookie(response, name, value, path, ttl, secure, dftHttpOnly);
  }

  /**
   * SameSite is added only for a secure cookie whose default is not NULL, so secure=false never
   * carries the attribute, whatever was configured.
   */
  public void setCookie(HttpServletResponse response, String name, String value,
      String path, int ttl, boolean secure, boolean httpOnly) {
    Cookie cookie = new Cookie(name, value);
    cookie.setPath(path);
    cookie.setMaxAge(ttl);
    cookie.setSecure(secure);
    cookie.setHttpOnly(httpOnly);
    
    if (secure) {
      if (dftSameSite != SameSite.NULL)
        cookie.setAttribute("SameSite", dftSameSite.getAttributeValue());
    }
    
    if (StringUtils.isNotEmpty(dftDomain)) {
      cookie.setDomain(dftDomain);
    }
    response.addCookie(cookie);
  }
  
  /**
   * The SameSite decision here follows the default secure flag, since no secure argument is taken.
   */
  public Cookie newCookie(String name, String value,String path) {
    Cookie cookie = new Cookie(name, value);
    cookie.setPath(path);
    cookie.setMaxAge(dftTimeToLive);
    cookie.setSecure(dftSecure);
    cookie.setHttpOnly(dftHttpOnly);
    
    if (dftSecure) {
      if (dftSameSite != SameSite.NULL)
        cookie.setAttribute("SameSite", dftSameSite.getAttributeValue());
    }
    
    if (StringUtils.isNotEmpty(dftDomain)) {
      cookie.setDomain(dftDomain);
    }
    return cookie;
  }
  
  public void setCookie(HttpServletResponse response, Cookie cookie) {
    response.addCookie(cookie);
  }
  
}
