/*
 * Compresses and decompresses byte arrays, and wraps a stream so that it yields decompressed
 * bytes.
 */
package com.renrilia.compress;

import java.io.IOException;
import java.io.InputStream;

/**
 * 压缩器
 */
public interface Compressor {

  byte[] compress(byte[] input);

  byte[] decompress(byte[] input);

  /**
   * 解压输入流
   */
  InputStream getInputStream(InputStream in) throws IOException;
}
