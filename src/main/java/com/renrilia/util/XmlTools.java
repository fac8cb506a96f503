/*
 * DOM helpers: parse XML from a stream or file, pick direct child elements by tag, and serialize a
 * node to text.
 */
package com.renrilia.util;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML工具
 */
public class XmlTools {

  private XmlTools() {
  }

  protected static DocumentBuilder newBuilder() throws Exception {
    // A fresh default factory and builder on each call, so no builder is reused across calls.
    return DocumentBuilderFactory.newInstance().newDocumentBuilder();
  }

  public static Document loadFromInputStream(InputStream in) throws Exception {
    return newBuilder().parse(in);
  }

  public static Document loadFromFile(File file) throws Exception {
    return newBuilder().parse(file);
  }

  /**
   * 指定标签的子节点
   */
  public static List<Element> children(Element parent, String tag) {
    List<Element> result = new ArrayList<>();
    // Only direct children are scanned, not descendants; text, comment and other non-element nodes
    // are skipped.
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node n = nodes.item(i);
      // The match is exact and case-sensitive on getNodeName, which includes any namespace prefix.
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(tag)) {
        result.add((Element) n);
      }
    }
    // Document order is kept, and no match yields an empty list, never null.
    return result;
  }

  /**
   * 指定标签的第一个子节点，没有时返回null
   */
  public static Element child(Element parent, String tag) {
    List<Element> found = children(parent, tag);
    return found.isEmpty() ? null : found.get(0);
  }

  public static String node2String(Node node) {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // The output is only the node's markup, with no XML declaration line.
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter writer = new StringWriter();
      transformer.transform(new DOMSource(node), new StreamResult(writer));
      return writer.toString();
    } catch (Exception ex) {
      // Any transform failure falls back to the node's toString rather than throwing.
      return String.valueOf(node);
    }
  }
}
