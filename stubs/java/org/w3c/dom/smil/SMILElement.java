// Stand-in for the W3C SMIL DOM's SMILElement (not on Maven Central), written from its callers:
// a DOM element of a SMIL document, walked with the org.w3c.dom.Node methods.
package org.w3c.dom.smil;

import org.w3c.dom.Element;

public interface SMILElement extends Element {
}
