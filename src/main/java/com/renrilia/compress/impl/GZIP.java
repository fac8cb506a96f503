/*
 * Implements the compressor with the JDK gzip streams and turns IO failures into BaseException
 * with code core.e1006.
 */
package com.renrilia.compress.impl;

import com.renrilia.compress.Compressor;
import com.renrilia.util.BaseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP压缩
 */
public class GZIP implements Compressor {

  @Override
  public byte[] compress(byte[] input) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // try-with-resources closes the gzip stream before toByteArray runs, which writes the gzip
    // trailer into out.
    try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
      gzip.write(input);
    } catch (IOException ex) {
      throw new BaseException("core.e1006", "Failed to compress data:" + ex.getMessage());
    }
    return out.toByteArray();
  }

  @Override
  public byte[] decompress(byte[] input) {
    // Input that is empty or not gzip fails in the GZIPInputStream constructor with an IOException
    // and is reported as core.e1006.
    try (InputStream in = getInputStream(new ByteArrayInputStream(input))) {
      return in.readAllBytes();
    } catch (IOException ex) {
      throw new BaseException("core.e1006", "Failed to decompress data:" + ex.getMessage());
    }
  }

  @Override
  public InputStream getInputStream(InputStream in) throws IOException {
    // The gzip header is read from in right away, so this call can itself throw.
    return new GZIPInputStream(in);
  }
}
