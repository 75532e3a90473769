/*
 * Holds one award entry: a key and a value kept as text, which is parsed to a number only when
 * read.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

public class GMSHAwardDetail {
    private String key;
    private String value = "";

    /***setters***/
    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
    /***setters***/

    /***getters***/
    public String getKey() {
        return key;
    }

    /**
     * Null or blank text reads as 0, so "" and "  " both give 0.0, while "12.5" gives 12.5.
     */
    public double getValue() {
        if (value == null)
            return 0;
        if (value.trim().length() == 0)
            return 0;
        return Double.valueOf(value);
    }
    /***getters***/
}
