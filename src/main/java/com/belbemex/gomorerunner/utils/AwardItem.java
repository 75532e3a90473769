/*
 * Mutable holder for one award row, an image, a name and a value text, filled through setters and
 * read by AwardListAdapter when it binds a row.
 */
package com.belbemex.gomorerunner.utils;

import android.graphics.drawable.Drawable;

public class AwardItem {

    private Drawable awardImg;
    private String name;
    private String value;

    public void setAwardImg(Drawable awardImg) {
        this.awardImg = awardImg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Drawable getAwardImg() {
        return awardImg;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
