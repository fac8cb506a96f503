/*
 * Holds what one request needs: the servlet request and response, encoding, start and end times,
 * status and return code, raw streams and the attached message. As Properties it also serves
 * per-request variables, such as the client ip read by the message processor. finish writes the
 * answer.
 */
package com.renrilia.backend;

import com.renrilia.settings.Properties;
import com.renrilia.util.DateTools;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 服务上下文：一次请求的环境变量、请求及应答
 */
public interface ServantContext extends Properties {

  HttpServletRequest getServletRequest();

  HttpServletResponse getServletResponse();

  String getEncoding();

  long getStartTime();

  void setStartTime(long startTime);

  long getEndTime();

  void setEndTime(long endTime);

  /**
   * 耗时(毫秒)，未结束时计到当前
   */
  default long getDuration() {
    // The end time is compared with DateTools.getCurrentNanos, and a value of 0 or less means the
    // call is still running, so the current clock stands in for it.
    long end = getEndTime() > 0 ? getEndTime() : DateTools.getCurrentNanos();
    // Dividing by 1,000,000 turns nanoseconds into whole milliseconds; for example, 2,500,000 ns
    // gives 2 ms.
    return (end - getStartTime()) / 1000000L;
  }

  int getStatus();

  String getReturnCode();

  String getReason();

  void setReturn(int status, String code, String reason);

  byte[] getRequestRaw();

  InputStream getInputStream() throws IOException;

  OutputStream getOutputStream() throws IOException;

  boolean isFormRequest();

  String getMethod();

  String getRequestHeader(String id, String dft);

  void setResponseHeader(String id, String value);

  String getRequestContextType();

  int getRequestContentLength();

  void setResponseContentType(String contentType);

  void setResponseContentLength(int contentLength);

  /**
   * 获取当前消息，没有时按create创建指定类型的消息
   */
  Message asMessage(Class<? extends Message> clazz, boolean create);

  /**
   * 输出应答
   */
  void finish();
}
