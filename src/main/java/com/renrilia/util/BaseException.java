/*
 * Unchecked exception that carries an error code alongside its message.
 */
package com.renrilia.util;

/**
 * 带错误代码的运行时异常
 */
public class BaseException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Kept only by the message-only constructor; the other two replace it.
   */
  protected String code = "core.e1000";

  public BaseException(String message) {
    super(message);
  }

  public BaseException(String code, String message) {
    super(message);
    this.code = code;
  }

  public BaseException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
