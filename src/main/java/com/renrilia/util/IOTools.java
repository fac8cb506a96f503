/*
 * Stream helpers: read a whole stream, and close resources while swallowing errors.
 */
package com.renrilia.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * IO工具
 */
public class IOTools {

  private IOTools() {
  }

  public static byte[] readBytesFromInputStream(InputStream in) throws IOException {
    // A null stream yields an empty array rather than an exception.
    return in == null ? new byte[0] : in.readAllBytes();
  }

  /**
   * 关闭对象，忽略异常
   */
  public static void close(Closeable... closeables) {
    for (Closeable c : closeables) {
      try {
        // Each resource is closed on its own, so one failure does not stop the rest.
        if (c != null) {
          c.close();
        }
      } catch (Exception ex) {
        // 忽略
      }
    }
  }

  public static void closeStream(InputStream in) {
    close(in);
  }
}
