/*
 * Per-request context that wraps the servlet request and response, keeps start and end times, and
 * optionally holds the raw request body. The return status, code and reason are stored as
 * $-prefixed properties on the context itself. get resolves $http* names from the request through
 * HttpClientTool; other names come from request parameters and then the inherited property store.
 * asMessage lazily creates and caches a single Message. finish makes sure a message exists (JSON
 * by default), writes the status, encoding and cache headers, then lets the message produce its
 * output.
 */
package com.renrilia.backend.impl;

import com.renrilia.backend.Message;
import com.renrilia.backend.ServantContext;
import com.renrilia.backend.message.JsonMessage;
import com.renrilia.backend.tools.HttpCacheTool;
import com.renrilia.backend.tools.HttpClientTool;
import com.renrilia.settings.DefaultProperties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.settings.Settings;
import com.renrilia.tracing.TraceContext;
import com.renrilia.tracing.Tracer;
import com.renrilia.tracing.TracerFactory;
import com.renrilia.util.BaseException;
import com.renrilia.util.DateTools;
import com.renrilia.util.IOTools;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang3.StringUtils;

public class ServantContextImpl
    extends DefaultProperties
    implements ServantContext {

  /**
   * Start time is taken when the context is constructed; setStartTime can override it. The end
   * time stays 0 until set.
   */
  private long startTime = DateTools.getCurrentNanos();
  private long endTime = 0L;

  /**
   * 编码方式
   */
  private String encoding;

  /**
   * 请求
   */
  private HttpServletRequest request;

  /**
   * 输出
   */
  private HttpServletResponse response;

  /**
   * 当前执行的消息体
   */
  private Message msg = null;

  //请求报文的原始数据
  private byte[] reqRawData = null;

  //缓存帮助工具
  private static final HttpCacheTool cacheTool = Settings.getToolkit(HttpCacheTool.class);

  //客户端帮助工具
  private static final HttpClientTool clientTool = Settings.getToolkit(HttpClientTool.class);

  /**
   * With this constructor reqRawData stays null, so getRequestRaw returns null.
   */
  public ServantContextImpl(HttpServletRequest request,
                            HttpServletResponse response,
                            String encoding) {
    this.request = request;
    this.response = response;
    this.encoding = encoding;
  }

  public ServantContextImpl(HttpServletRequest request,
                            HttpServletResponse response,
                            String encoding,
                            boolean toIntercept) {
    this.request = request;
    this.response = response;
    this.encoding = encoding;
    // Interception reads the whole body into memory now, so a later read through getInputStream
    // finds it already consumed; getRequestRaw serves the bytes instead. On a read failure the
    // error is logged and reqRawData stays null.
    if (toIntercept) {
      InputStream in = null;
      try {
        in = request.getInputStream();
        this.reqRawData = IOTools.readBytesFromInputStream(in);
      } catch (Exception ex) {
        LOG.error("Error when reading data from inputstream", ex);
      } finally {
        IOTools.close(in);
      }
    }
  }

  @Override
  public HttpServletRequest getServletRequest() {
    return this.request;
  }

  @Override
  public HttpServletResponse getServletResponse() {
    return this.response;
  }

  @Override
  public String getEncoding() {
    return this.encoding;
  }

  @Override
  public long getStartTime() {
    return this.startTime;
  }

  @Override
  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  @Override
  public long getEndTime() {
    return this.endTime;
  }

  @Override
  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  @Override
  public int getStatus() {
    // Defaults to 200 until setReturn is called, e.g. after setReturn(404, "NotFound", "...") it
    // returns 404.
    return PropertiesConstants.getInt(this, "$status", 200);
  }

  @Override
  public String getReturnCode() {
    return PropertiesConstants.getString(this, "$code", "Ok");
  }

  @Override
  public String getReason() {
    return PropertiesConstants.getString(this, "$reason", "Ok");
  }

  @Override
  public void setReturn(int status, String code, String reason) {
    // Because these are stored as properties, get("$status") also finds them: the $ prefix skips
    // request parameters and super.get returns the stored value.
    PropertiesConstants.setInt(this, "$status", status);
    PropertiesConstants.setString(this, "$code", code);
    PropertiesConstants.setString(this, "$reason", reason);
  }

  @Override
  public byte[] getRequestRaw() {
    return this.reqRawData;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return this.request.getInputStream();
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    return this.response.getOutputStream();
  }

  @Override
  public boolean isFormRequest() {
    return clientTool.isFormRequest(request);
  }

  @Override
  public String getMethod() {
    return clientTool.getMethod(request);
  }

  @Override
  public String getRequestHeader(String id, String dft) {
    return clientTool.getRequestHeader(request, id, dft);
  }

  @Override
  public void setResponseHeader(String id, String value) {
    clientTool.setResponseHeader(response, id, value);
  }

  @Override
  public String getRequestContextType() {
    return clientTool.getRequestContentType(request);
  }

  @Override
  public int getRequestContentLength() {
    return clientTool.getRequestContentLength(request);
  }

  @Override
  public void setResponseContentType(String contentType) {
    clientTool.setResponseContentType(response, contentType);
  }

  @Override
  public void setResponseContentLength(int contentLength) {
    clientTool.setResponseContentLength(response, contentLength);
  }

  /**
   * 返回参数值,包括
   * HTTP Request Parameters和环境变量,环境变量的key统一使用$开头
   * $httpClientIp  客户端Ip地址
   */
  @Override
  protected String get(String name) {
    // $http* names are computed from the live request on each call rather than stored.
    switch (name) {
      case "$httpClientIp":
        return clientTool.getClientIp(request);
      case "$httpClientRealIp":
        return clientTool.getClientRealIp(request);
      case "$httpPathInfo":
        return clientTool.getPathInfo(request);
      case "$httpHost":
        return clientTool.getHost(request);
      case "$httpHostDomain":
        return clientTool.getHostDomain(request);
      case "$httpRequestUri":
        return clientTool.getRequestURI(request);
      case "$httpRequestUrl":
        return clientTool.getRequestURL(request);
      case "$httpUrlBase":
        return clientTool.getUrlBase(request);
      case "$httpContextBase":
        return clientTool.getContextBase(request);
      case "$httpContextType":
        return clientTool.getRequestContentType(request);
      case "$httpMethod":
        return clientTool.getMethod(request);
      case "$httpQuery":
        return clientTool.getQueryString(request);
      // A trace id from the active tracer context takes priority; the request's own trace id is
      // used only when no tracer or active context exists.
      case "$httpTraceId":
        //优先从Tracer取traceId
        Tracer tracer = TracerFactory.getDefaultTracer();
        if (tracer != null) {
          TraceContext traceContext = tracer.activeContext();
          if (traceContext != null) {
            return traceContext.getTraceId();
          }
        }
        return clientTool.getTraceId(request);
      default:
        //是否从ServletRequest 获取: 环境变量($开头)不从请求参数读取
        String value = name.startsWith("$") ? null : request.getParameter(name);
        return StringUtils.isNotEmpty(value) ? value : super.get(name);
    }
  }

  @Override
  public Message asMessage(Class<? extends Message> clazz, boolean create) {
    // Once a message exists it is returned whatever clazz is, so the first caller's type wins.
    if (msg != null) {
      return msg;
    }
    // With create false and no message yet, null is returned.
    if (create) {
      try {
        this.msg = clazz.getDeclaredConstructor().newInstance();
        this.msg.init(this);
      } catch (Exception e) {
        LOG.info("Failed to create servant message:{}", clazz.getName(), e);
        throw new BaseException("Can not create servant message");
      }
    }
    return this.msg;
  }

  @Override
  public void finish() {
    // A JsonMessage is created when no caller asked for a message, so finish always has one to
    // write.
    if (this.msg == null) {
      asMessage(JsonMessage.class, true);
    }
    // Status and encoding are set before the message writes, so they are in place ahead of any
    // body output.
    clientTool.setStatus(this.response, this.getStatus());
    clientTool.setResponseEncoding(this.response, this.getEncoding());
    // Client caching stays disabled unless $enableClientCache is set to true.
    boolean enableClientCache = PropertiesConstants.getBoolean(this, "$enableClientCache", false);
    if (enableClientCache) {
      cacheTool.cacheEnable(this.response);
    } else {
      cacheTool.cacheDisable(this.response);
    }
    this.msg.finish(this, true);
  }

}
