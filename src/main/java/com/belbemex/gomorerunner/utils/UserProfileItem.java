/*
 * Holds the values for one user-profile row: a subtitle, a content string, and three flags for
 * editable, warning and more, all set and read through plain accessors.
 */
package com.belbemex.gomorerunner.utils;

public class UserProfileItem {
    private String subTitle;
    private String content;
    private boolean editable;
    private boolean warning;
    private boolean isMore;

    public void setSubTitle(String subTitle){
        this.subTitle = subTitle;
    }

    public void setContent(String content){
        // Null content is stored as an empty string, so getContent returns null only if setContent
        // was never called.
        this.content = content == null ? "" : content;
    }

    public void setEditable(boolean editable){
        this.editable = editable;
    }

    public void setWarning(boolean warning){
        this.warning = warning;
    }

    public void setMore(boolean more){
        isMore = more;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getContent() {
        return content;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isWarning() {
        return warning;
    }

    public boolean isMore() {
        return isMore;
    }
}
