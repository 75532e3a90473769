/*
 * Mutable pair of texts, a subtitle and its content, set and read back through plain setters and
 * getters with no checks.
 */
package com.belbemex.gomorerunner.utils;

public class SensorProfileItem {
    private String subTitle;
    private String content;

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getContent() {
        return content;
    }
}
