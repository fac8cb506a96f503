/*
 * Decides from request headers and a configured switch whether request or response bodies use
 * gzip, and does the actual compressing through a shared GZIP compressor. Response bodies are
 * compressed only above a size threshold, and the Content-Encoding response header is set when
 * they are. Request bodies are decompressed either as whole arrays or by wrapping the input
 * stream.
 */
package com.renrilia.backend.tools;

import com.renrilia.backend.ServantContext;
import com.renrilia.compress.Compressor;
import com.renrilia.compress.impl.GZIP;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import org.apache.commons.lang3.StringUtils;

public class HttpGzipTool {

  private Compressor gzipCompressor = new GZIP();
  private boolean    enable;
  /**
   * Threshold in bytes; a body must be strictly longer to be compressed.
   */
  private int        gzipEnableLength = 1024;
  
  public HttpGzipTool(Properties p) {
    this.enable = PropertiesConstants.getBoolean(p, "http.gzip", true);
    this.gzipEnableLength = PropertiesConstants.getInt(p, "http.gzip.length", gzipEnableLength);
  }
  
  /**
   * Requires the Content-Encoding value to equal "gzip" ignoring case, so a list of several
   * codings is not recognised.
   */
  public boolean isRequestGzipEnable(ServantContext ctx) {
    if (this.enable) {
      String gzip =  ctx.getRequestHeader("Content-Encoding",null);
      return StringUtils.isNotEmpty(gzip) && 
          gzip.equalsIgnoreCase("gzip");
    }
    return false;
  }
  
  /**
   * A case-sensitive substring test, so "deflate, gzip" qualifies but "GZIP" does not.
   */
  public boolean isResponseGzipEnable(ServantContext ctx) {
    if (this.enable) {
      String gzip =  ctx.getRequestHeader("Accept-Encoding",null);
      return  StringUtils.isNotEmpty(gzip) &&
          gzip.contains("gzip");
    }
    return false; 
  }
  
  /**
   * An empty array is returned unchanged; a null array fails on the length read.
   */
  public byte[] decompress(ServantContext ctx,
                                 byte[] input) {
    return input.length > 0 ? gzipCompressor.decompress(input) : input;
  }

  /**
   * Checks neither the switch nor Accept-Encoding, so callers check isResponseGzipEnable first;
   * with the default 1024, a 1024-byte body stays plain and a 1025-byte body is compressed.
   */
  public byte[] compress(ServantContext ctx,byte[] input) {
    if (gzipEnableLength < input.length) {
      ctx.setResponseHeader("Content-Encoding", "gzip");
      return this.gzipCompressor.compress(input);
    }
    return input;
  }

  public InputStream getInputStream(ServantContext ctx,InputStream in) throws IOException {
    // An empty stream is returned as is; any other is wrapped, even before its bytes arrive.
    PushbackInputStream pin = new PushbackInputStream(in);
    // Blocks until the first byte or end of stream arrives.
    int first = pin.read();
    if (first < 0) {
      return pin;
    }
    // Pushing the byte back lets the compressor's stream read the complete gzip header.
    pin.unread(first);
    return this.gzipCompressor.getInputStream(pin);
  }
  
  
}
