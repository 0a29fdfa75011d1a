// Stand-in for the W3C SMIL DOM's SMILDocument (not on Maven Central), written from its callers
// (AMIFetcher.DownloadSmilFileTask, PlayerActivity.GetVideoAndSrtsFromSmilTask): only getBody().
package org.w3c.dom.smil;

public interface SMILDocument {
    /** The document's body element. */
    SMILElement getBody();
}
