/*
 * Wraps power-zone data, a validity flag plus the zone list, which is handed out keyed by zone
 * number starting at 1.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import android.util.SparseArray;

import java.util.List;

public class GMSHPowerZone {
    //1 表示有功率計資料
    private String valid = "";
    //功率區間，依序為第 1 區到第 7 區
    private List<GMSHPowerZoneDetail> zones;

    /***getters***/
    public int getValid() {
        // A null or blank flag reads as 0, and "1" reads as 1.
        if (valid == null)
            return 0;
        if (valid.trim().length() == 0)
            return 0;
        return Integer.valueOf(valid);
    }

    /**
     * Key: 區間 (從 1 開始)
     */
    public SparseArray<GMSHPowerZoneDetail> getPowerZoneList() {
        // Without a list the result is null. Otherwise index i goes under key i + 1, so entries 0
        // to 6 become keys 1 to 7.
        if (zones == null) {
            return null;
        }
        SparseArray<GMSHPowerZoneDetail> list = new SparseArray<>();
        for (int i = 0; i < zones.size(); i++) {
            list.put(i + 1, zones.get(i));
        }
        return list;
    }
    /***getters***/
}
