// Stand-in for the MMS library's SMIL media element (<video>, <audio>, <img>, ...; not on Maven
// Central), written from AMIFetcher and PlayerActivity, which cast it and read getAttribute("src").
package com.android.mms.dom.smil;

import org.w3c.dom.Element;

public class SmilRegionMediaElementImpl extends SmilElementImpl {
    SmilRegionMediaElementImpl(Element element) {
        super(element);
    }
}
