/*
 * Static helpers that parse XML strings into DOM trees and read element text, attributes, child
 * tag names and "Extension" blocks from them. When given a null element, the lookup methods log an
 * error through Logger under TAG and return null, an empty string or an empty list rather than
 * throwing. Every text read goes through getTextContent, and every parse goes through
 * parseDocument, which normalizes the root element. parseChildNodes builds its own factory with
 * external entities turned off. parseElement instead uses the caller's DocumentBuilder and lets
 * parse errors propagate. The class keeps no mutable state, only constants.
 */
package com.obleno.sdk.fetch;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtils {

    static public final String NULL_VALUE = null;
    /**
     * Log tag passed with every error this class writes through Logger.
     */
    static private final String TAG = "e";

    /**
     * Null, "" and all-whitespace input give 0. Any other string goes to Integer.parseInt as it
     * is, so "12" gives 12 and "abc" throws NumberFormatException.
     */
    static public int parseIntOrZero(String s) {
        if (s == null) {
            return 0;
        } else {
            if (s.trim().equals("")) {
                return 0;
            }
            return Integer.parseInt(s);
        }
    }

    /**
     * Concatenates the values of the direct text, CDATA and comment children in document order, so
     * <a>x<!--y-->z</a> yields "xyz". Child elements are left out and reported on standard error.
     * A null element yields "" rather than null.
     */
    static public String getTextContent(final Element element) {
        if (element == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE
                    || child.getNodeType() == Node.CDATA_SECTION_NODE
                    || child.getNodeType() == Node.COMMENT_NODE) {
                buffer.append(child.getNodeValue());
            } else {
                System.err.println("Mixed content! Skipping child element " + child.getNodeName());
            }
        }
        return buffer.toString();
    }

    static public String getTagText(final Element xml, final String nodeName) {
        return getTagText(xml, nodeName, false);
    }

    static public String findChildTagName(final Element xml, final String s1, final String s2, final String s3) {
        return findChildTagName(xml, new String[]{s1, s2, s3});
    }

    /**
     * The justLookForOne flag does not affect the result. Matches are searched among all
     * descendants in document order, and the first one whose trimmed text is non-empty wins; its
     * text is returned untrimmed. For <r><a> </a><a> x</a></r> and "a", the result is " x". If
     * nothing matches, the result is null.
     */
    static public String getTagText(final Element xml, final String nodeName, final boolean justLookForOne) {
        if (xml != null) {
            // stops at the first match that is not an element
            for (int i = 0; i < xml.getElementsByTagName(nodeName).getLength()
                    && xml.getElementsByTagName(nodeName).item(i).getNodeType() == Node.ELEMENT_NODE; i++) {
                Node possibleNode = xml.getElementsByTagName(nodeName).item(i);
                if (possibleNode != null) {
                    Element element = (Element) possibleNode;
                    // Whitespace-only elements are skipped so that a later match with real text
                    // can still be found.
                    if (getTextContent(element).trim().equals("")) {
                        continue;
                    }
                    return getTextContent(element);
                }
            }
            return null;
        }
        Logger.log(LoggingBehavior.ERRORS, TAG, "xml should exist");
        return null;
    }

    static public String findChildTagName(Element xml, boolean justOne, final String nodesName0, final String nodesName1) {
        return findChildTagName(xml, new String[]{nodesName0, nodesName1});
    }

    /**
     * Only direct element children are checked, against each name in order, ignoring case. The
     * child's own spelling is returned, so {"linear"} against <Linear/> gives "Linear". When
     * nothing matches, the result is null and an error is logged.
     */
    static public String findChildTagName(Element xml, String[] nodesName) {
        if (xml != null) {
            for (int i = 0; i < xml.getChildNodes().getLength(); i++) {
                if (xml.getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) xml.getChildNodes().item(i);
                    for (int j = 0; j < nodesName.length; j++) {
                        if (nodesName[j].equalsIgnoreCase(child.getTagName())) {
                            return child.getTagName();
                        }
                    }

                }
            }
            Logger.log(LoggingBehavior.ERRORS, TAG, "node should be one of the following" + nodesName);
        } else {
            Logger.log(LoggingBehavior.ERRORS, TAG, "xml is null");
        }
        return null;
    }

    /**
     * Each node is written to the same writer in list order without an XML declaration, so the
     * output is the nodes' markup joined together. If the transformer fails, the error is logged
     * and whatever was written before the failure is returned.
     */
    static public String toXmlString(NodeList xmlNodes) {
        DOMSource domSource = new DOMSource();
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        Transformer transformer = null;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            for (int i = 0; i < xmlNodes.getLength(); i++) {
                domSource.setNode(xmlNodes.item(i));
                transformer.transform(domSource, result);
            }
        } catch (Exception ex) {
            Logger.log(LoggingBehavior.ERRORS, TAG, "ParserException:" + ex.toString());
        }
        return writer.toString();
    }

    static public Element parseElement(DocumentBuilder documentBuilder, String xmlNode) throws IOException, SAXException {
        return parseDocument(documentBuilder, xmlNode).getDocumentElement();
    }

    static public String getAttributeValue(Element xmlNodes, String attributeName) {
        return getAttributeValue(xmlNodes, attributeName, false);
    }

    /**
     * DOM getAttribute returns "" when an attribute is absent, so an absent attribute and an empty
     * one both give null. The missing-attribute error is logged only when the flag is true. A null
     * element is logged either way.
     */
    static public String getAttributeValue(Element xmlNodes, String attributeName, boolean do_not_be_quiet) {
        if (xmlNodes != null) {
            String Wtf = xmlNodes.getAttribute(attributeName);
            if (Wtf != null && !Wtf.equals("")) {
                return Wtf;
            }
            if (do_not_be_quiet) {
                Logger.log(LoggingBehavior.ERRORS, TAG, "NodeName " + xmlNodes.getNodeName() + " should contain attribute: " + attributeName);
                return null;
            }
            return null;
        } else {
            if (do_not_be_quiet) {
                Logger.log(LoggingBehavior.ERRORS, TAG, "null xml");
                return null;
            }
            Logger.log(LoggingBehavior.ERRORS, TAG, "null xml");
            return null;
        }
    }

    /**
     * Every node is cast to Element, so the list must hold only elements, as getElementsByTagName
     * results do. Texts are kept untrimmed, and blank ones are dropped.
     */
    static private ArrayList<String> getNonEmptyTexts(NodeList nodes) {
        ArrayList<String> Texts = new ArrayList<String>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            if (!getTextContent(e).trim().equals("") && !getTextContent(e).trim().equals(""))
                Texts.add(getTextContent(e));
        }
        return Texts;
    }

    /**
     * The string is turned into bytes with the platform default charset before parsing. normalize
     * merges adjacent text nodes under the root, so getTextContent sees each run of text whole.
     */
    static private Document parseDocument(DocumentBuilder documentBuilder, String xmlNode) throws IOException, SAXException {
        ByteArrayInputStream inputstream = new ByteArrayInputStream(xmlNode.getBytes());
        Document doc = documentBuilder.parse(inputstream);
        doc.getDocumentElement().normalize();

        return doc;
    }

    /**
     * Returns the document's top-level child nodes, or null after logging if the factory setup or
     * the parse fails.
     */
    static public NodeList parseChildNodes(String xmlNode) {
        NodeList result = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // keep external entities from being resolved where the parser allows it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // the parser does not support these features
            }
            // Entity references are expanded into their content rather than kept as reference
            // nodes.
            factory.setExpandEntityReferences(false);
            result = parseDocument(factory
                    .newDocumentBuilder(), xmlNode).getChildNodes();
        } catch (Exception ex) {
            Logger.log(LoggingBehavior.ERRORS, TAG, "ParserException:" + ex.toString());
        }
        return result;
    }

    static public NodeList getElementsByTagName(Element xml, String nodeName) {
        return getElementsByTagName(xml, nodeName, false);
    }

    /**
     * The DOM call returns a list that may be empty, and that list is returned as it is.
     */
    static public NodeList getElementsByTagName(Element xml, String nodeName, boolean insistOnChild) {
        if (xml != null) {
            NodeList NodeList = xml.getElementsByTagName(nodeName);
            if (NodeList != null) {
                return NodeList;
            }
            if (!insistOnChild || NodeList != null && NodeList.getLength() != 0) {
                return null;
            }
            Logger.log(LoggingBehavior.ERRORS, TAG, "error " + nodeName + " should have nodes inside");
            return null;
        } else {
            Logger.log(LoggingBehavior.ERRORS, TAG, "null xml" + "-no " + nodeName + " found!");
            return null;
        }
    }

    /**
     * Each descendant <Extension> element is examined in document order. If it contains a
     * descendant named extensionType, the first such descendant is collected. Otherwise, if the
     * Extension's "type" attribute equals extensionType ignoring case, the Extension element
     * itself is collected. Otherwise it is skipped. For <Extension type="ad"><x/></Extension> and
     * "ad", the Extension itself is added. The result is always a non-null list, and it is empty
     * for a null root.
     */
    static public ArrayList<Element> getExtensions(Element root, String extensionType) {
        ArrayList<Element> extensionNode = new ArrayList<Element>();
        Node extensionNodeOne;
        if (root != null) {
            NodeList nodes = getElementsByTagName(root, "Extension", true);
            if (nodes != null) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    extensionNodeOne = (Element) nodes.item(i);
                    if (extensionNodeOne == null || ((Element) (Object) nodes.item(i)).getElementsByTagName(extensionType).getLength() <= 0) {
                        if (extensionNodeOne == null || !(((Element) (Object) nodes.item(i)).getAttribute("type").equalsIgnoreCase(extensionType))) {
                            continue;
                        }
                        Logger.log(LoggingBehavior.ERRORS, TAG, "new extension found::" + extensionType);
                    } else {
                        Logger.log(LoggingBehavior.ERRORS, TAG, "new extension found:" + extensionType);
                        extensionNodeOne = ((Element) (Object) nodes.item(i)).getElementsByTagName(extensionType).item(0);
                    }
                    extensionNode.add((Element) extensionNodeOne);
                }
                return extensionNode;
            } else {
                Logger.log(LoggingBehavior.ERRORS, TAG, "No Extenstion tags were found!");
                return extensionNode;
            }
        } else {
            Logger.log(LoggingBehavior.ERRORS, TAG, "There is no Extension tag was provided");
            return extensionNode;
        }

    }

    /**
     * Only the first matching element-type descendant is examined. It is returned if it has any
     * child node, including whitespace text. If it has none, the result is null, with an extra log
     * when insist is true.
     */
    static public Element getElementWithChildren(Element xml, String nodeName, boolean insist) {
        if (xml != null) {
            for (int i = 0; i < xml.getElementsByTagName(nodeName).getLength(); i++) {
                if (xml.getElementsByTagName(nodeName).item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element possibleElement = (Element) xml.getElementsByTagName(nodeName).item(i);
                    if (possibleElement != null && possibleElement.getFirstChild() != null) {
                        return possibleElement;
                    }
                    if (possibleElement == null && insist) {
                        Logger.log(LoggingBehavior.ERRORS, TAG, "xml null");
                        return null;
                    } else if (insist && possibleElement.getFirstChild() == null) {
                        Logger.log(LoggingBehavior.ERRORS, TAG, "xml should have nodes");
                        return null;
                    } else {
                        return null;
                    }
                }
            }
        }
        Logger.log(LoggingBehavior.ERRORS, TAG, "xml must exist");
        return null;
    }

    /**
     * Returns the non-empty, untrimmed texts of all descendants with the given name, or null when
     * there are none. When insist is true, a missing tag or all-blank texts are also logged as
     * errors.
     */
    static public ArrayList getTextList(Element xml, String nodesName, boolean insist) {
        if (xml != null) {
            NodeList nodes = (NodeList) xml.getElementsByTagName(nodesName);
            if (nodes.getLength() > 0 || !insist) {
                if (nodes != null) {
                    ArrayList<String> texts = getNonEmptyTexts(nodes);
                    if (texts.size() == 0 && insist) {
                        Logger.log(LoggingBehavior.ERRORS, TAG, "should have at least one[" + nodesName + "]");
                        return null;
                    } else if (texts.size() > 0) {
                        return texts;
                    }
                    return null;
                }
                return null;
            } else {
                Logger.log(LoggingBehavior.ERRORS, TAG, "node should exist[" + nodesName + "]");
                return null;
            }
        } else {
            Logger.log(LoggingBehavior.ERRORS, TAG, "xml is null");
            return null;
        }
    }

    static public Element getElementWithChildren(Element xml, String nodeName) {
        return getElementWithChildren(xml, nodeName, false);
    }

}
