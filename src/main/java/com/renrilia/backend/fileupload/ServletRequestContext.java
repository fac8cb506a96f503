/*
 * Exposes a servlet request's headers, content length, encoding, content type and body stream to
 * the fileupload core parser.
 */
package com.renrilia.backend.fileupload;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload2.core.AbstractRequestContext;

public class ServletRequestContext extends AbstractRequestContext<HttpServletRequest> {

  public ServletRequestContext(final HttpServletRequest request) {
    // Header and length lookups are passed as method references, so they are read from the request
    // when the parser asks for them.
    super(request::getHeader, request::getContentLength, request);
  }

  public String getCharacterEncoding() {
    return getRequest().getCharacterEncoding();
  }

  public String getContentType() {
    return getRequest().getContentType();
  }

  public InputStream getInputStream() throws IOException {
    return getRequest().getInputStream();
  }

}
