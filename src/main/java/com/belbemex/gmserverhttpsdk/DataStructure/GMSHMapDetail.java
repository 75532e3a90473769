/*
 * Describes a map image: the path given by the server plus width and height, which are kept as
 * text and parsed on read.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

public class GMSHMapDetail {
    //地圖圖檔網址
    private String path;
    private String width = "";
    private String height = "";

    /***getters***/
    public String getPath() {
        return path;
    }

    /**
     * Null or blank text reads as 0; getHeight follows the same rule. Non-integer text throws
     * NumberFormatException.
     */
    public int getWidth() {
        if (width == null)
            return 0;
        if (width.trim().length() == 0)
            return 0;
        return Integer.valueOf(width);
    }

    public int getHeight() {
        if (height == null)
            return 0;
        if (height.trim().length() == 0)
            return 0;
        return Integer.valueOf(height);
    }
    /***getters***/
}
