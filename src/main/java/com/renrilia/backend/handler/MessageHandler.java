/*
 * Servlet entry handler. init loads an XML document from a master/secondary resource pair, builds
 * a MessageProcessor from it, then reads the CORS, OPTIONS, allowed-method and intercept settings.
 * doService first adds CORS headers when the Origin host matches, answers OPTIONS itself, and
 * otherwise passes the request to the processor, turning any exception into a 500 status.
 * configure writes fields that doService reads on every request without synchronization.
 */
package com.renrilia.backend.handler;

import com.renrilia.backend.DefaultMessageProcessor;
import com.renrilia.backend.MessageProcessor;
import com.renrilia.backend.tools.HttpClientTool;
import com.renrilia.matcher.CommonMatcher;
import com.renrilia.matcher.MatcherFactory;
import com.renrilia.resource.ResourceFactory;
import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.settings.Settings;
import com.renrilia.settings.XmlElementProperties;
import com.renrilia.util.Configurable;
import com.renrilia.util.Factory;
import com.renrilia.util.IOTools;
import com.renrilia.util.XMLConfigurable;
import com.renrilia.util.XmlTools;
import com.renrilia.webloader.ServletConfigProperties;
import com.renrilia.webloader.ServletHandler;
import com.google.re2j.Matcher;
import com.google.re2j.Pattern;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 报文处理器的入口类 MessageHandler将通过init方法初始化
 */
public class MessageHandler implements ServletHandler, XMLConfigurable, Configurable {

  protected static final Logger LOG = LoggerFactory.getLogger(MessageHandler.class);

  /**
   * Used for both the master and the secondary entry file when the servlet config names neither.
   */
  protected static final String DEFAULT = ResourceFactory.getResourcePath("/renrilia.entry.xml");
  // 消息处理器
  protected MessageProcessor processor = null;
  // 拦截模式
  protected boolean interceptMode = false;
  // 是否已经拉取服务器信息
  protected volatile boolean getServerInfo = false;
  // 允许调用的方法列表
  protected String methodAllow = "GET,PUT,POST,DELETE,OPTIONS";
  // 是否支持跨域访问
  protected boolean corsSupport = false;
  // 是否支持OPTION 方法
  protected boolean optionSupport = true;
  // 允许访问的主机信息
  protected CommonMatcher corsMatcher = null;
  // HTTP帮助工具
  protected HttpClientTool clientTool = Settings.getToolkit(HttpClientTool.class);

  //域名匹配
  protected static Pattern pattern = Pattern.compile("(\\w+):\\/\\/([^/:]+)(?::(\\d*))?([^#\\?]*)");

  //初始化
  @Override
  public void init(ServletConfig servletConfig) throws ServletException {
    // 主配置文件
    ServletConfigProperties props = new ServletConfigProperties(servletConfig);
    // 主配置文件
    String master = PropertiesConstants.getString(props, "servant.entry.master",DEFAULT);
    // 次配置文件
    String secondary = PropertiesConstants.getString(props, "servant.entry.secondary",DEFAULT);
    // 创建一个资源加载器
    ResourceFactory rf = Settings.getResourceFactory();
    // Declared outside the try so the finally block can close it even when loading or parsing
    // throws.
    InputStream in = null;
    try {
      in = rf.load(master, secondary, null);
      Document doc = XmlTools.loadFromInputStream(in);
      // A null document skips configure, leaving processor null, so every non-OPTIONS request then
      // gets 404 "Message processor is not set."
      if(doc != null) {
        // 初始化消息中转器
        configure(doc.getDocumentElement(), props);
      }
    } catch (Exception ex) {
      // Failures are logged and not rethrown, so the servlet still starts, running with the field
      // defaults and possibly no processor.
      LOG.error("Can not initialize servant entry with file {}", master, ex);
    }
    finally {
      IOTools.close(in);
    }
  }

  // 初始化MessageHandler属性
  public void configure(final Properties props) {
    // Each key falls back to the field's current value, so a later configure call keeps earlier
    // settings for any key it lacks.
    corsSupport = PropertiesConstants.getBoolean(props, "http.cors", corsSupport);
    optionSupport = PropertiesConstants.getBoolean(props, "http.option", optionSupport);
    methodAllow = PropertiesConstants.getString(props, "http.method.allow",methodAllow);
    interceptMode = PropertiesConstants.getBoolean(props, "intercept.mode", interceptMode);
    // 跨域模式匹配器: without one, no origin is answered
    String cors = PropertiesConstants.getString(props, "http.cors.matcher", "");
    // An empty matcher setting leaves corsMatcher null, and processCorsSupport then adds no
    // headers even when http.cors is true.
    corsMatcher = StringUtils.isEmpty(cors) ? null : MatcherFactory.create(cors, props);
    // Http助手
    clientTool = Settings.getToolkit(HttpClientTool.class);
  }

  @Override
  public void configure(final Element e, final Properties p) {
    XmlElementProperties props = new XmlElementProperties(e, p);
    Factory<MessageProcessor> f = new Factory<MessageProcessor>();
    try {
      // The "module" setting names the processor class, defaulting to DefaultMessageProcessor; if
      // creation fails the old processor is kept and the other settings are still read below.
      processor = f.newInstance(e, p, "module", DefaultMessageProcessor.class.getName());
    } catch (Exception ex) {
      LOG.error("Failed to create message processor: {}", XmlTools.node2String(e), ex);
    }
    configure(props);
  }

  /**
   * 处理跨域问题
   *
   * @param request
   * @param response
   */
  private void processCorsSupport(HttpServletRequest request, HttpServletResponse response) {
    if (corsSupport) {
      String origin = request.getHeader("Origin");
      if (StringUtils.isNotEmpty(origin) && corsMatcher != null) {
        Matcher matcher = pattern.matcher(origin);
        //当前域名
        String domain = origin;
        // An origin the pattern cannot parse, such as one without a scheme, is matched as the
        // whole string.
        if (matcher.find()) {
          domain = matcher.group(2);
        }
        if (corsMatcher.match(domain, null)) {
          // The exact origin is echoed rather than "*", since CORS forbids the wildcard when
          // credentials are allowed.
          clientTool.setResponseHeader(response, "Access-Control-Allow-Origin", origin);
          clientTool.setResponseHeader(response, "Access-Control-Allow-Credentials", "true");
        }
      }
    }
  }

  /**
   * CORS headers are applied before method dispatch, so OPTIONS answers and error responses carry
   * them too.
   */
  @Override
  public void doService(final HttpServletRequest request, final HttpServletResponse response, String method) {
    // 如果是支持跨域的请求那么先处理
    this.processCorsSupport(request, response);
    try {
      // OPTIONS never reaches the processor; when supported the response carries only the Allow
      // header and the default status.
      if (method.equalsIgnoreCase("OPTIONS")) {
        if (optionSupport) {
          clientTool.setResponseHeader(response, "Allow", methodAllow);
        } else {
          clientTool.sendError(response, 404, "Method options is not supported now.");
        }
        return;
      }
      if (processor == null) {
        clientTool.sendError(response, 404, "Message processor is not set.");
      } else {
        processor.messageProc(method, request, response);
      }
    } catch (Exception ex) {
      LOG.error("Failed to process the request: {}", ex.getMessage(), ex);
      // Only the status is set; no error body is written.
      clientTool.setStatus(response, 500);
    }
  }

  @Override
  public void destroy() {
  }

}
