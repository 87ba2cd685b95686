package com.renrevik.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlUtils {


    /**
     * get node text content
     */
    public static String getNodeText(Node node) {
        String nodeContent = "";
        if (node == null) {
            nodeContent = "";
        } else {
            // Firstchild of valueNode should be a textNode.
            node = node.getFirstChild();

            if (node == null) {
                nodeContent = "";
            } else {
                nodeContent = node.getNodeValue();
            }
        }

        return nodeContent;
    }

    /**
     * to find a first node which tag is labelSpec,
     * if it can't get any node,  it will be return null
     */
    public static Element findFirstElementByTag(Element fromElement, String labelSpec) {
        // Searches every descendant in document order, not just direct children. fromElement must
        // not be null.
        NodeList nodeList = fromElement.getElementsByTagName(labelSpec);
        if ((nodeList == null) || (nodeList.getLength() == 0)) {
            return null;
        } else {
            return (Element) nodeList.item(0);
        }
    }


}
