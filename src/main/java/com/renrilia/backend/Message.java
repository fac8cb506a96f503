/*
 * Moves bytes between a servant context and a message body. init reads the raw request, undoes
 * gzip, runs the digest, and hands the bytes to a subclass. finish takes the subclass's response
 * bytes, compresses them when enabled, and writes them with content type and length. Subclasses
 * convert bytes to and from their own form only through the three abstract hooks.
 */
package com.renrilia.backend;

import com.renrilia.backend.tools.HttpContentDigest;
import com.renrilia.backend.tools.HttpGzipTool;
import com.renrilia.settings.Settings;
import com.renrilia.util.BaseException;
import com.renrilia.util.IOTools;

import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务的请求及应答消息
 */
public interface Message {

  /**
   * 从上下文读取请求数据
   */
  void init(ServantContext ctx);

  /**
   * 向上下文输出应答数据
   */
  void finish(ServantContext ctx, boolean closeStream);

  public abstract static class Abstract implements Message {

    protected static final Logger LOG = LoggerFactory.getLogger(Message.class);

    /**
     * Shared by all messages; it decides from the context whether request or response gzip
     * applies.
     */
    protected static final HttpGzipTool gzipTool = Settings.getToolkit(HttpGzipTool.class);

    protected static final HttpContentDigest digestTool = Settings.getToolkit(HttpContentDigest.class);

    @Override
    public void init(ServantContext ctx) {
      // Raw bytes already held by the context are used first, and the input stream is read only
      // when the context holds none.
      byte[] data = ctx.getRequestRaw();
      // 表单请求的数据留给Servlet参数读取
      if (data == null && !ctx.isFormRequest()) {
        try {
          data = IOTools.readBytesFromInputStream(ctx.getInputStream());
        } catch (IOException ex) {
          // When this is thrown inside a servant's action, DefaultMessageProcessor answers it with
          // status 400.
          throw new BaseException("core.e1005", "Can not read request:" + ex.getMessage());
        }
      }
      // A null body becomes an empty array and skips gzip and the digest, so this method never
      // passes null to setRequestData.
      if (data == null) {
        data = new byte[0];
      } else {
        // Decompression runs before the digest, so the digest sees the uncompressed body.
        if (gzipTool.isRequestGzipEnable(ctx)) {
          data = gzipTool.decompress(ctx, data);
        }
        if (digestTool.isEnable()) {
          digestTool.digest(ctx, data);
        }
      }
      setRequestData(data, ctx);
    }

    @Override
    public void finish(ServantContext ctx, boolean closeStream) {
      byte[] data = getResponseData(ctx);
      // Compression comes before the length is set, so Content-Length matches the bytes actually
      // written.
      if (gzipTool.isResponseGzipEnable(ctx)) {
        data = gzipTool.compress(ctx, data);
      }
      // The subclass supplies the content type, given the context's encoding.
      ctx.setResponseContentType(getResponseContentType(ctx.getEncoding()));
      ctx.setResponseContentLength(data.length);
      OutputStream out = null;
      try {
        out = ctx.getOutputStream();
        out.write(data);
        out.flush();
      } catch (IOException ex) {
        LOG.error("Failed to write response:{}", ex.getMessage());
      } finally {
        // With closeStream false, the stream is flushed but left open.
        if (closeStream) {
          IOTools.close(out);
        }
      }
    }

    protected abstract void setRequestData(byte[] data, ServantContext ctx);

    protected abstract byte[] getResponseData(ServantContext ctx);

    protected abstract String getResponseContentType(String encoding);
  }
}
