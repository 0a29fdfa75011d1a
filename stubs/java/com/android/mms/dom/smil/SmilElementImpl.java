// Stand-in for the MMS library's SMIL element (not on Maven Central), written from AMIFetcher and
// PlayerActivity: a SMIL DOM element whose children, parent and siblings are again SmilElementImpl
// (so the callers' casts hold) and whose attributes are read with getAttribute("src").
// A thin read-only view over an element parsed by SmilXmlParser, which leaves only elements in the
// tree; changing the tree structure is not supported.
package com.android.mms.dom.smil;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;
import org.w3c.dom.smil.SMILElement;

public class SmilElementImpl implements SMILElement {
    /** User-data key under which each parsed element keeps its view. */
    public static final String VIEW = "smil.view";

    private final Element element;

    SmilElementImpl(Element element) {
        this.element = element;
    }

    /** Creates the view of a parsed element by its tag: <par>, a media element, or another. */
    public static SmilElementImpl create(Element element) {
        String tag = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
        switch (tag) {
            case "par":
                return new SmilParElementImpl(element);
            case "video": case "audio": case "img": case "text": case "ref": case "animation": case "textstream":
                return new SmilRegionMediaElementImpl(element);
            default:
                return new SmilElementImpl(element);
        }
    }

    private static Node view(Node node) {
        return node == null ? null : (Node) node.getUserData(VIEW);
    }

    private static NodeList views(final NodeList nodes) {
        return new NodeList() {
            @Override public Node item(int index) { return view(nodes.item(index)); }
            @Override public int getLength() { return nodes.getLength(); }
        };
    }

    private static DOMException readOnly() {
        return new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "SMIL tree is read-only");
    }

    /**
     * The root <smil> element's parent is the parsed Document, which carries no view, so this
     * gives null here, whereas a DOM element at the root has its Document as parent.
     */
    @Override public Node getParentNode() { return view(element.getParentNode()); }
    @Override public NodeList getChildNodes() { return views(element.getChildNodes()); }
    @Override public Node getFirstChild() { return view(element.getFirstChild()); }
    @Override public Node getLastChild() { return view(element.getLastChild()); }
    @Override public Node getPreviousSibling() { return view(element.getPreviousSibling()); }
    @Override public Node getNextSibling() { return view(element.getNextSibling()); }
    @Override public NodeList getElementsByTagName(String name) { return views(element.getElementsByTagName(name)); }
    @Override public NodeList getElementsByTagNameNS(String ns, String name) { return views(element.getElementsByTagNameNS(ns, name)); }
    @Override public boolean hasChildNodes() { return element.hasChildNodes(); }

    /**
     * Structure changes throw NO_MODIFICATION_ALLOWED_ERR here, where a DOM element normally
     * accepts them; the attribute and value setters below still write through to the parsed
     * element.
     */
    @Override public Node insertBefore(Node newChild, Node refChild) { throw readOnly(); }
    @Override public Node replaceChild(Node newChild, Node oldChild) { throw readOnly(); }
    @Override public Node removeChild(Node oldChild) { throw readOnly(); }
    @Override public Node appendChild(Node newChild) { throw readOnly(); }
    /**
     * Throws here too, whereas a DOM element's cloneNode returns a copy.
     */
    @Override public Node cloneNode(boolean deep) { throw readOnly(); }
    /**
     * Throws here, whereas on a DOM element this replaces the element's children with one text
     * node.
     */
    @Override public void setTextContent(String textContent) { throw readOnly(); }
    @Override public void normalize() { }

    @Override public boolean isSameNode(Node other) { return this == other; }
    @Override public boolean isEqualNode(Node other) { return other instanceof SmilElementImpl && element.isEqualNode(((SmilElementImpl) other).element); }
    @Override public short compareDocumentPosition(Node other) { return element.compareDocumentPosition(other instanceof SmilElementImpl ? ((SmilElementImpl) other).element : other); }

    @Override public String getNodeName() { return element.getNodeName(); }
    @Override public String getNodeValue() { return element.getNodeValue(); }
    @Override public void setNodeValue(String nodeValue) { element.setNodeValue(nodeValue); }
    @Override public short getNodeType() { return element.getNodeType(); }
    @Override public NamedNodeMap getAttributes() { return element.getAttributes(); }
    /** The parsed document behind the views (its nodes are not views). */
    @Override public Document getOwnerDocument() { return element.getOwnerDocument(); }
    @Override public boolean isSupported(String feature, String version) { return element.isSupported(feature, version); }
    @Override public String getNamespaceURI() { return element.getNamespaceURI(); }
    @Override public String getPrefix() { return element.getPrefix(); }
    @Override public void setPrefix(String prefix) { element.setPrefix(prefix); }
    @Override public String getLocalName() { return element.getLocalName(); }
    @Override public boolean hasAttributes() { return element.hasAttributes(); }
    @Override public String getBaseURI() { return element.getBaseURI(); }
    @Override public String getTextContent() { return element.getTextContent(); }
    @Override public String lookupPrefix(String namespaceURI) { return element.lookupPrefix(namespaceURI); }
    @Override public boolean isDefaultNamespace(String namespaceURI) { return element.isDefaultNamespace(namespaceURI); }
    @Override public String lookupNamespaceURI(String prefix) { return element.lookupNamespaceURI(prefix); }
    @Override public Object getFeature(String feature, String version) { return element.getFeature(feature, version); }
    @Override public Object setUserData(String key, Object data, UserDataHandler handler) { return element.setUserData(key, data, handler); }
    @Override public Object getUserData(String key) { return element.getUserData(key); }

    @Override public String getTagName() { return element.getTagName(); }
    @Override public String getAttribute(String name) { return element.getAttribute(name); }
    @Override public void setAttribute(String name, String value) { element.setAttribute(name, value); }
    @Override public void removeAttribute(String name) { element.removeAttribute(name); }
    @Override public Attr getAttributeNode(String name) { return element.getAttributeNode(name); }
    @Override public Attr setAttributeNode(Attr attr) { return element.setAttributeNode(attr); }
    @Override public Attr removeAttributeNode(Attr attr) { return element.removeAttributeNode(attr); }
    @Override public String getAttributeNS(String ns, String name) { return element.getAttributeNS(ns, name); }
    @Override public void setAttributeNS(String ns, String name, String value) { element.setAttributeNS(ns, name, value); }
    @Override public void removeAttributeNS(String ns, String name) { element.removeAttributeNS(ns, name); }
    @Override public Attr getAttributeNodeNS(String ns, String name) { return element.getAttributeNodeNS(ns, name); }
    @Override public Attr setAttributeNodeNS(Attr attr) { return element.setAttributeNodeNS(attr); }
    @Override public boolean hasAttribute(String name) { return element.hasAttribute(name); }
    @Override public boolean hasAttributeNS(String ns, String name) { return element.hasAttributeNS(ns, name); }
    @Override public TypeInfo getSchemaTypeInfo() { return element.getSchemaTypeInfo(); }
    @Override public void setIdAttribute(String name, boolean isId) { element.setIdAttribute(name, isId); }
    @Override public void setIdAttributeNS(String ns, String name, boolean isId) { element.setIdAttributeNS(ns, name, isId); }
    @Override public void setIdAttributeNode(Attr attr, boolean isId) { element.setIdAttributeNode(attr, isId); }
}
