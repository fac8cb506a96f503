/*
 * Builds a statement list from an XML element's child elements and runs it in document order
 * against a LogicletContext; log writes an expanded message to the log, and ws-send sends one to
 * the websocket session held in the context.
 */
package com.renrilia.xscript;

import com.renrilia.settings.Properties;
import com.renrilia.settings.PropertiesConstants;
import com.renrilia.util.XmlTools;
import com.renrilia.xscript.dom.XsObject;

import jakarta.websocket.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 脚本：依次执行各语句。语句有log和ws-send两种
 */
public class Script implements Logiclet {

  protected static final Logger LOG = LoggerFactory.getLogger(Script.class);

  protected final List<Logiclet> statements = new ArrayList<>();

  /**
   * 由节点的子节点创建语句，未知的语句忽略
   */
  public Script(Element element) {
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node n = nodes.item(i);
      // Text and comment nodes between statements are skipped.
      if (n.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      Element e = (Element) n;
      switch (e.getNodeName()) {
        case "log":
          statements.add(new Log(e));
          break;
        case "ws-send":
          statements.add(new WsSend(e));
          break;
        default:
          // An unknown tag only logs a warning, and the script is built without that statement.
          LOG.warn("Unknown statement <{}>,Ignored", e.getNodeName());
      }
    }
  }

  @Override
  public void execute(XsObject root, XsObject current, LogicletContext ctx, Object watcher) {
    // Nothing is caught here, so an exception from one statement skips all later ones.
    for (Logiclet statement : statements) {
      statement.execute(root, current, ctx, watcher);
    }
  }

  /**
   * 由element下第一个名为tag的子节点创建脚本，没有该节点时返回null
   *
   * @param parent 保留，可为null
   */
  public static Logiclet createLogiclet(Element element, String tag, Properties props, Logiclet parent) {
    // Only direct children of element are searched, and only the first with that tag is used.
    Element found = XmlTools.child(element, tag);
    return found == null ? null : new Script(found);
  }

  /**
   * 输出日志: {@code <log msg="..."/>}，msg中的${name}从上下文取值
   */
  protected static class Log implements Logiclet {

    protected final String msg;

    public Log(Element e) {
      // A missing msg attribute reads as empty.
      this.msg = e.getAttribute("msg");
    }

    @Override
    public void execute(XsObject root, XsObject current, LogicletContext ctx, Object watcher) {
      // Placeholders in msg are filled from ctx by PropertiesConstants.transform before logging at
      // info level.
      LOG.info(PropertiesConstants.transform(ctx, msg, ""));
    }
  }

  /**
   * 向上下文中的websocket会话($session)发送文本: {@code <ws-send msg="..."/>}
   */
  protected static class WsSend implements Logiclet {

    protected final String msg;

    public WsSend(Element e) {
      this.msg = e.getAttribute("msg");
    }

    @Override
    public void execute(XsObject root, XsObject current, LogicletContext ctx, Object watcher) {
      Object found = ctx.getObject("$session");
      // A missing session, or an object of another type under $session, only warns and nothing is
      // sent.
      if (!(found instanceof Session)) {
        LOG.warn("No websocket session in context,Ignored");
        return;
      }
      // The basic remote sends synchronously, blocking until the text is written.
      try {
        ((Session) found).getBasicRemote().sendText(PropertiesConstants.transform(ctx, msg, ""));
      } catch (IOException ex) {
        // Send failures are logged, not rethrown, so later statements still run.
        LOG.error("Can not send message to websocket", ex);
      }
    }
  }
}
