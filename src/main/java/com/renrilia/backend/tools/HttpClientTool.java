/*
 * Wraps servlet request and response access, preferring proxy headers (forwarded client address,
 * host, scheme, port and real URI) over the container's own values whenever such a header is
 * non-empty. The header names and the form content type come from properties in the constructor,
 * falling back to the field defaults. The URL builders combine getScheme with getHostDomain, which
 * in turn relies on getPort and isSecure. Every string passed to a response setter goes through
 * escapeCRLF first.
 */
package com.renrilia.backend.tools;

import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.TypeTools;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class HttpClientTool {

  /**
   * Defaults only; the constructor reads each setting with the field's current value as the
   * fallback, so these initializers must run first.
   */
  protected String forwardedFor    = "X-Forwarded-For";
  protected String forwardedHost   = "X-Forwarded-Host";
  protected String forwardedProto  = "X-Forwarded-Proto";
  protected String forwardedPort   = "X-Forwarded-Port";
  protected String realUri         = "X-Real-URI";
  protected String traceId         = "X-B3-TraceId";
  
  protected String formContentType = "application/x-www-form-urlencoded";
  
  public HttpClientTool(Properties p) {
    forwardedFor     =  PropertiesConstants.getString(p,"http.forwardedFor",forwardedFor);
    forwardedHost    =  PropertiesConstants.getString(p,"http.forwardedHost",forwardedHost);
    forwardedProto   =  PropertiesConstants.getString(p,"http.forwardedProto",forwardedProto);
    forwardedPort    =  PropertiesConstants.getString(p,"http.forwardedPort",forwardedPort);
    realUri          =  PropertiesConstants.getString(p,"http.realUri",realUri);
    traceId          =  PropertiesConstants.getString(p,"http.traceId",traceId);
    formContentType  =  PropertiesConstants.getString(p,"http.formContentType",formContentType);
  }
  
  public String getTraceId(HttpServletRequest request) {
    return request.getHeader(this.traceId);
  }
  
  public String getClientIp(HttpServletRequest request) {
    String ip = request.getHeader(forwardedFor);
    String ips[] = null;
    if (StringUtils.isNotEmpty(ip) 
        && (ips = ip.split(",")).length > 0) {
      return ips[0];
    }
    return request.getRemoteAddr();
  }
  
  /**
   * Ignores every proxy header and returns only the direct peer address.
   */
  public String getClientRealIp(HttpServletRequest request) {
    return request.getRemoteAddr();
  }
  
  /**
   * An empty real-URI header counts as absent, so the container URI is used.
   */
  public String getRequestURI(HttpServletRequest request) {
    String uri = request.getHeader(realUri);
    return StringUtils.isNotEmpty(uri) ? uri : request.getRequestURI();
  }
  
  public String getOriginalRequestURI(HttpServletRequest request) {
    return request.getRequestURI();
  }
  
  /**
   * Once the proto header is present the container is not asked, so "http" or any other
   * non-"https" value yields false.
   */
  public boolean isSecure(HttpServletRequest request) {
    String scheme = request.getHeader(forwardedProto);
    return StringUtils.isNotEmpty(scheme) ? scheme.equalsIgnoreCase("https")
        : request.isSecure();
  }
  
  public String getScheme(HttpServletRequest request) {
    String scheme = request.getHeader(forwardedProto);
    return StringUtils.isNotEmpty(scheme) ? scheme : request.getScheme();
  }
  
  /**
   * The header port is parsed with a default of 0, so only a positive result is used; anything
   * else falls back to the local port.
   */
  public int getPort(HttpServletRequest request) {
    String sPort = request.getHeader(forwardedPort);
    int port;
    return StringUtils.isNotEmpty(sPort)
        && (port = TypeTools.getInt(sPort, 0)) > 0 ? port : request.getLocalPort();
  }
  
  /**
   * Built from the local socket address and port, not from the Host or forwarded headers.
   */
  public String getHost(HttpServletRequest request) {
    return String.format("%s:%d", request.getLocalAddr(), request.getLocalPort());
  }
  
  /**
   * Prefix match, so a type with parameters such as "application/x-www-form-urlencoded;
   * charset=UTF-8" still counts as a form.
   */
  public boolean isFormRequest(HttpServletRequest request) {
    String contentType = getRequestContentType(request);
    return StringUtils.isNotEmpty(contentType) && contentType.startsWith(formContentType);
  }
  
  /**
   * The port is left out only for the default pairs: port 80 without TLS or 443 with TLS give the
   * bare host, while 8080, or 80 with TLS, give "host:port".
   */
  public String getHostDomain(HttpServletRequest request) {
    String host = request.getHeader( forwardedHost);
    if (StringUtils.isEmpty(host)) {
      host = request.getServerName();
    }
    int port = getPort(request);
    boolean secure = isSecure(request);
    if ((port != 80 || secure) && (port != 443 || !secure)) {
      return String.format("%s:%d", host, port);
    } else {
      return host;
    }
  }
  
  public String getPathInfo(HttpServletRequest request) {
    return request.getPathInfo();
  }
  
  /**
   * The query string is appended only when non-empty, so no trailing "?" appears.
   */
  public String getRequestURL(HttpServletRequest request) {
    String queryString = request.getQueryString();
    return StringUtils.isNotEmpty(queryString)
        ? request.getRequestURL().toString() + "?" + queryString
        : request.getRequestURL().toString();
  }
  
  public String getUrlBase(HttpServletRequest request) {
    return String.format("%s://%s", getScheme(request), getHostDomain(request));
  }
  
  public String getContextBase(HttpServletRequest request) {
    return String.format("%s://%s%s", getScheme(request), getHostDomain(request),
        request.getContextPath());
  }

  public String getMethod(HttpServletRequest request) {
    return request.getMethod();
  }
  
  /**
   * An empty header value is treated like a missing one and yields dft.
   */
  public String getRequestHeader(HttpServletRequest request,String name,String dft) {
    String value = request.getHeader(name);
    return StringUtils.isNotEmpty(value) ? value : dft;
  }
  
  public void setResponseHeader(HttpServletResponse response, String name,
      String value) {
    response.setHeader( name, escapeCRLF(value));
  }
  
  public void setResponseContentType(HttpServletResponse response, String contentType) {
    response.setContentType(escapeCRLF(contentType));
  }

  public void setResponseContentLength(HttpServletResponse response, 
                          int contentLength) {
    response.setContentLength(contentLength);
  }

  
  public String getQueryString(HttpServletRequest request) {
    return request.getQueryString();
  }
  
  public String getRequestContentType(HttpServletRequest request) {
    return request.getContentType();
  }
  
  public int getRequestContentLength(HttpServletRequest request) {
    return request.getContentLength();
  }
  
  public void setResponseEncoding(HttpServletResponse response,String encoding) {
    response.setCharacterEncoding(escapeCRLF(encoding));
  }
  
  public void sendError(HttpServletResponse response,int code,String message) throws IOException {
    response.sendError(code, escapeCRLF(message));
  }
  
  public void sendRedirect(HttpServletResponse response,String location) throws IOException {
    response.sendRedirect(escapeCRLF(location));
  }
  
  public void setStatus(HttpServletResponse response,int code) {
    response.setStatus(code);
  }
  
  /**
   * Removes every CR and LF so a value cannot start a new header line; null and empty values come
   * back unchanged.
   */
  private static String escapeCRLF(String value) {
    return StringUtils.isNotEmpty(value) ? value.replaceAll("[\r\n]", "") : value;
  }
  
  
}
