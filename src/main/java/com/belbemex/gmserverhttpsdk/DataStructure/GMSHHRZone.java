/*
 * Wraps the heart-rate zone list parsed from the server and hands it out keyed by zone number.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import android.util.SparseArray;

import java.util.List;

public class GMSHHRZone {
    //心率區間，依序為第 1 區到第 5 區
    private List<GMSHHRZoneDetail> zones;

    /***getters***/
    /**
     * Key: 區間 (從 1 開始)
     */
    public SparseArray<GMSHHRZoneDetail> getHRZoneList() {
        if (zones == null) {
            return null;
        }
        // Zone numbers start at 1: list index 0 goes under key 1, so five entries give keys 1 to
        // 5. A missing list yields null rather than an empty array.
        SparseArray<GMSHHRZoneDetail> list = new SparseArray<>();
        for (int i = 0; i < zones.size(); i++) {
            list.put(i + 1, zones.get(i));
        }
        return list;
    }
    /***getters***/
}
