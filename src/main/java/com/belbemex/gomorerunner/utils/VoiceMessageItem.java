/*
 * Holds one voice-message setting row, a subtitle and whether it is enabled, through plain
 * accessors with no checks.
 */
package com.belbemex.gomorerunner.utils;

public class VoiceMessageItem {
    private String subTitle;
    private boolean enable;

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public boolean isEnable() {
        return enable;
    }
}
