package meridian.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public final class XmlUtil {
  /** The first child element with the tag name, or null. */
  public static Element getChild(Element parent, String tag) {
    for (Element child : getChildElements(parent)) {
      // getTagName includes any prefix, so tags must be given as written, for example
      // SOAP-ENV:Body.
      if (child.getTagName().equals(tag)) {
        return child;
      }
    }
    return null;
  }

  /** The element children in document order; empty for null. */
  public static List<Element> getChildElements(Element parent) {
    ArrayList<Element> children = new ArrayList<Element>();
    if (parent == null) {
      return children;
    }
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      // Text, comments and other non-element nodes are skipped.
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        children.add((Element) node);
      }
    }
    return children;
  }

  /**
   * Follows a dotted path of child tag names below root, e.g. "SOAP-ENV:Body.Response.Item";
   * null when a step is missing.
   */
  public static Element findElement(Element root, String path) {
    Element element = root;
    // The path starts below root; root's own tag is not part of it. A tag containing a dot cannot
    // be reached.
    for (String tag : path.split("\\.")) {
      element = getChild(element, tag);
      if (element == null) {
        return null;
      }
    }
    return element;
  }
}
