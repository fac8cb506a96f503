/*
 * Adapts the commons-fileupload2 multipart parser to Jakarta servlet requests. Each parsing entry
 * point wraps the HttpServletRequest in a ServletRequestContext and hands it to the inherited core
 * logic, so headers, length and body stream are taken from the servlet request.
 */
package com.renrilia.backend.fileupload;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload2.core.AbstractFileUpload;
import org.apache.commons.fileupload2.core.DiskFileItem;
import org.apache.commons.fileupload2.core.DiskFileItemFactory;
import org.apache.commons.fileupload2.core.FileItemInputIterator;
import org.apache.commons.fileupload2.core.FileUploadException;

public class ServletFileUpload extends AbstractFileUpload<HttpServletRequest, DiskFileItem, DiskFileItemFactory> {

  /**
   * Only POST counts as multipart here. A PUT carrying a multipart content type returns false
   * before its content type is checked, because && short-circuits.
   */
  public static boolean isMultipartContent(final HttpServletRequest request) {
    return "POST".equalsIgnoreCase(request.getMethod())
        && AbstractFileUpload.isMultipartContent(new ServletRequestContext(request));
  }

  public ServletFileUpload() {
    super();
  }

  /**
   * Installs the given factory right after base construction, so items produced by later parse
   * calls are built by it.
   */
  public ServletFileUpload(final DiskFileItemFactory fileItemFactory) {
    super();
    setFileItemFactory(fileItemFactory);
  }

  @Override
  public FileItemInputIterator getItemIterator(final HttpServletRequest request) throws IOException {
    return super.getItemIterator(new ServletRequestContext(request));
  }

  @Override
  public Map<String, List<DiskFileItem>> parseParameterMap(final HttpServletRequest request) throws FileUploadException {
    return parseParameterMap(new ServletRequestContext(request));
  }

  @Override
  public List<DiskFileItem> parseRequest(final HttpServletRequest request) throws FileUploadException {
    return parseRequest(new ServletRequestContext(request));
  }

}
