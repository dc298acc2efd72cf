/*
 * Carries the parts of one link preview as strings: identifier, description, title, thumbnail URI,
 * URL and author. Each field starts as "" and each setter skips null, so no getter can return
 * null.
 */
package com.bradera.model;

public class LinkPreview {

    private String mLinkURIID = "";
    private String mLinkDescription = "";
    private String mLinkTitle = "";
    private String mLinkThumbURI = "";
    private String mLinkURL = "";
    private String mLinkAuthor = "";

    public void setLinkURIID(String linkURIID) {
        // This null guard, repeated in every setter here, means a null argument keeps the earlier
        // value. A caller must pass "" to clear a field.
        if(linkURIID != null)
            this.mLinkURIID = linkURIID;
    }

    public void setLinkDescription(String linkDescription) {
        if(linkDescription != null)
            this.mLinkDescription = linkDescription;
    }

    public void setLinkTitle(String linkTitle) {
        if(linkTitle != null)
            this.mLinkTitle = linkTitle;
    }

    public void setLinkThumbURI(String linkThumbURI) {
        if(linkThumbURI != null)
            this.mLinkThumbURI = linkThumbURI;
    }

    public void setLinkURL(String linkURL) {
        if(linkURL != null)
            this.mLinkURL = linkURL;
    }

    public void setLinkAuthor(String linkAuthor) {
        if(linkAuthor != null)
            this.mLinkAuthor = linkAuthor;
    }

    public String getLinkURL(){
        return mLinkURL;
    }

    public String getLinkDescription(){
        return mLinkDescription;
    }

    public String getLinkTitle(){
        return mLinkTitle;
    }

    public String getLinkURIID(){
        return mLinkURIID;
    }

    public String getLinkThumbURI() {
        return mLinkThumbURI;
    }

    public String getLinkAuthor() {
        return mLinkAuthor;
    }
}
