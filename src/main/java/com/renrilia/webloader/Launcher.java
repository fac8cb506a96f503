package com.renrilia.webloader;

import com.renrilia.backend.handler.MessageHandler;
import com.renrilia.websocket.WSDescriptor;
import com.renrilia.websocket.WSDescriptorFactory;

import jakarta.websocket.server.ServerEndpointConfig;

import java.util.ArrayList;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.ee10.websocket.jakarta.server.config.JakartaWebSocketServletContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启动入口：在内嵌的Jetty中装载ServletAgent(/services/*)及WebSocket端点
 */
public class Launcher {

  protected static final Logger LOG = LoggerFactory.getLogger(Launcher.class);

  public static void main(String[] args) throws Exception {
    // The port comes from system property server.port, else 8080; join blocks the main thread
    // until the server stops.
    start(Integer.getInteger("server.port", 8080)).join();
  }

  /**
   * 在指定端口(0为任意端口)启动服务器
   */
  public static Server start(int port) throws Exception {
    Server server = new Server(port);
    ServletContextHandler context = new ServletContextHandler();
    context.setContextPath("/");

    ServletHolder holder = new ServletHolder(ServletAgent.class);
    // ServletAgent.init reads this parameter to create its handler through Factory.
    holder.setInitParameter("handler", MessageHandler.class.getName());
    // A positive init order loads the servlet at startup instead of on the first request.
    holder.setInitOrder(1);
    context.addServlet(holder, "/services/*");

    // The callback runs once the WebSocket container is set up for this context; descriptors whose
    // build returns null are skipped.
    JakartaWebSocketServletContainerInitializer.configure(context, (servletContext, container) -> {
      for (WSDescriptor desc : WSDescriptorFactory.get().list(new ArrayList<>())) {
        ServerEndpointConfig config = desc.build();
        if (config != null) {
          LOG.info("Websocket endpoint:{}", config.getPath());
          container.addEndpoint(config);
        }
      }
    });

    server.setHandler(context);
    server.start();
    // Returned already started, so callers can read the bound port or stop it.
    return server;
  }
}
