/*
 * Downloads server files through HttpURLConnection on the shared background pool, and results come
 * back through GMSHCallbacks. The archive download writes to the fixed download file that
 * GMSHUnZiper later unpacks. The image download buffers the whole body in memory and returns a
 * stream over it.
 */
package com.belbemex.gmserverhttpsdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下載伺服器的檔案
 */
public class GMSHFileDownloader {

    /**
     * 下載運動檔案 (zip) 到下載檔，之後由 GMSHUnZiper.unZip 解開；伺服器沒有此檔時回傳 false
     */
    public static void getFile(String url, GMSHCallbacks<Boolean> callback) {
        GMSHInterfaces.execute(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any non-200 status yields false rather than an exception. The earlier download
                // file is then not touched, because it is opened only after this check.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // Opening the output stream truncates the earlier download. If the copy fails
                // partway, a partial file remains and onFailure is called.
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(GMSHUnZiper.getDownloadFile())) {
                    GMSHInterfaces.copy(in, out);
                }
                return true;
            } finally {
                // disconnect runs on every path, including the early false return and any
                // exception.
                connection.disconnect();
            }
        }, callback);
    }

    /**
     * 下載圖片，如大頭照
     */
    public static void getImage(String url, GMSHCallbacks<InputStream> callback) {
        GMSHInterfaces.execute(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(url + ": HTTP " + connection.getResponseCode());
                }
                // The whole image is read before returning, so the stream handed to onSuccess no
                // longer depends on the closed connection.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    GMSHInterfaces.copy(in, out);
                }
                return new ByteArrayInputStream(out.toByteArray());
            } finally {
                connection.disconnect();
            }
        }, callback);
    }
}
