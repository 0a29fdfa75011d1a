// Stand-in for the MMS library's SMIL parser (not on Maven Central), written from its callers
// (AMIFetcher.DownloadSmilFileTask, PlayerActivity.GetVideoAndSrtsFromSmilTask): parse(InputStream)
// gives a SMILDocument whose body is walked with getChildNodes/getFirstChild/getLastChild.
// Parses with the platform's DOM parser, then drops every node that is not an element (whitespace,
// comments), so the first child of <body> is its first element.
package com.android.mms.dom.smil.parser;

import com.android.mms.dom.smil.SmilElementImpl;
import com.google.android.mms.MmsException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.smil.SMILDocument;
import org.w3c.dom.smil.SMILElement;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SmilXmlParser {

    /**
     * Throws SAXException for malformed XML and MmsException when the root is not a &lt;smil&gt;
     * with a &lt;body&gt;.
     */
    public SMILDocument parse(InputStream in) throws IOException, SAXException, MmsException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // A parser without this feature keeps its own DOCTYPE handling.
            }
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException e) {
            throw new MmsException(e);
        }
        if (!"smil".equals(root.getLocalName())) {
            throw new MmsException("Not a SMIL document: <" + root.getTagName() + ">");
        }
        prune(root);
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            if ("body".equals(child.getLocalName())) {
                final SMILElement body = (SMILElement) child.getUserData(SmilElementImpl.VIEW);
                return () -> body;
            }
        }
        throw new MmsException("SMIL document without <body>");
    }

    /** Removes the non-element children under element and gives each element its view. */
    private static void prune(Element element) {
        element.setUserData(SmilElementImpl.VIEW, SmilElementImpl.create(element), null);
        Node child = element.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child instanceof Element) {
                prune((Element) child);
            } else {
                element.removeChild(child);
            }
            child = next;
        }
    }
}
