// Stand-in for the MMS library's SMIL <par> element (not on Maven Central), written from
// PlayerActivity.GetVideoAndSrtsFromSmilTask, which casts a <par> node to it and walks its children.
package com.android.mms.dom.smil;

import org.w3c.dom.Element;

public class SmilParElementImpl extends SmilElementImpl {
    SmilParElementImpl(Element element) {
        super(element);
    }
}
