/*
 * Carries a message text and a link URL together; both are set in the constructor and can each be
 * replaced later through its setter.
 */
package com.hyphenate.easeui;

public class CustomActivityEvent {

    private String strMsg;

    private String linkUrl;

    public CustomActivityEvent(String strMsg, String linkUrl) {
        this.strMsg = strMsg;
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getStrMsg() {
        return strMsg;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setStrMsg(String strMsg) {
        this.strMsg = strMsg;
    }
}
