/*
 * Bridges the servlet container to a ServletHandler named by the init parameter handler,
 * forwarding init, every request and destroy.
 */
package com.renrilia.webloader;

import com.renrilia.util.Factory;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * 把请求转交给初始化参数handler指定的ServletHandler
 */
public class ServletAgent extends HttpServlet {

  private static final long serialVersionUID = 1L;

  protected transient ServletHandler handler = null;

  @Override
  public void init() throws ServletException {
    // A creation failure surfaces as BaseException from Factory and is not caught here.
    handler = new Factory<ServletHandler>().newInstance(getInitParameter("handler"));
    handler.init(getServletConfig());
  }

  @Override
  protected void service(HttpServletRequest request, HttpServletResponse response) {
    // Overriding service bypasses HttpServlet's per-method dispatch, so every HTTP method reaches
    // the handler with its name.
    handler.doService(request, response, request.getMethod());
  }

  @Override
  public void destroy() {
    handler.destroy();
  }
}
