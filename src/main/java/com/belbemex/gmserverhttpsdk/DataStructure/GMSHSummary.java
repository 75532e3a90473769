/*
 * Holds a summary response decoded by Gson: a status, two plain string values, a heart-rate zone
 * block kept as a raw JsonElement, and a list of GMSHSummaryDetail entries. Keeping the zone block
 * raw lets the rest of the response decode even when a primitive stands in its place. The block is
 * converted only when getHRZone is called. getStatus turns a missing or blank status into "-1".
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 資料結構
 */
public class GMSHSummary {
    private String status; //狀態，-1表失敗
    //穩定度
    @SerializedName("stamina_end")
    private String staminaEnd;
    //恢復時間
    @SerializedName("time_seconds_recovery")
    private String recoveryTime;
    //心率配置文件
    @SerializedName("file_HRZone")
    private JsonElement hrZone;
    private List<GMSHSummaryDetail> data;

    /***setters***/
    public void setStatus(String status) {
        this.status = status;
    }

    public void setStaminaEnd(String staminaEnd) {
        this.staminaEnd = staminaEnd;
    }

    public void setRecoveryTime(String recoveryTime) {
        this.recoveryTime = recoveryTime;
    }

    public void setHrZone(JsonElement hrZone) {
        this.hrZone = hrZone;
    }

    public void setData(List<GMSHSummaryDetail> data) {
        this.data = data;
    }

    /***setters***/

    /***getters***/
    //status不能是null或""，此時回傳"-1"代表狀態是失敗
    public String getStatus() {
        // Blank means empty after trim, so null, "" and "  " all give "-1". Any other value, such
        // as " 1 ", comes back untrimmed.
        if (status == null) {
            return "-1";
        } else {
            //檢查是否為空字串
            if (status.trim().length() == 0) {
                return "-1";
            } else {
                return status;
            }
        }
    }

    /**
     * 穩定度
     */
    public String getStaminaEnd() {
        return staminaEnd;
    }

    /**
     * 恢復時間
     */
    public String getRecoveryTime() {
        return recoveryTime;
    }

    /**
     * 心率配置文件 <br>
     * Value:  GMSHHRZoneDetail
     */
    public SparseArray<GMSHHRZoneDetail> getHRZone() {
        JsonElement fileList = hrZone;
        if (fileList == null) {
            return null;
        } else if (fileList.isJsonPrimitive()) { //沒有檔案名稱
            return null;
        } else {
            // A fresh Gson parses the element on every call, so each call builds a new result.
            GMSHHRZone hrzone = new Gson().fromJson(hrZone, GMSHHRZone.class);
            return hrzone.getHRZoneList();
        }
    }

    public List<GMSHSummaryDetail> getData() {
        return data;
    }
}
