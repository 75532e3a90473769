/*
 * Describes one summary entry whose series arrive as raw JsonElements, so any JSON value in those
 * keys still decodes. Each series is converted only when its getter is called. Each getter returns
 * null when its field is absent or holds a primitive; otherwise it parses the JSON array afresh
 * with a new Gson. Five getters read the array as strings and convert each one to Double, while
 * getPaceList maps the array straight onto GMSHPace objects. Setters only replace the stored
 * element, so a getter reflects whatever element was set last.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GMSHSummaryDetail {
    @SerializedName("type_id")
    private String typeId;

    /*** summary_stamina_level，穩定度 ***/
    @SerializedName("summary_stamina_level")
    private JsonElement staminaLevelList;

    /*** summary_file_pace ***/
    @SerializedName("summary_file_pace")
    private JsonElement paceList;

    /*** summary_vo2max ***/
    @SerializedName("summary_vo2max")
    private JsonElement vo2MaxList;

    /*** summary_lthr2 ***/
    @SerializedName("summary_lthr2")
    private JsonElement lthr2List;

    /*** summary_ftp_power ***/
    @SerializedName("summary_ftp_power")
    private JsonElement ftpPowerList;

    /*** summary_ltsp2 ***/
    @SerializedName("summary_ltsp2")
    private JsonElement ltsp2List;

    /***setters***/
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setStaminaLevelList(JsonElement staminaLevelList) {
        this.staminaLevelList = staminaLevelList;
    }


    public void setPaceList(JsonElement paceList) {
        this.paceList = paceList;
    }


    public void setVo2MaxList(JsonElement vo2MaxList) {
        this.vo2MaxList = vo2MaxList;
    }

    public void setLthr2List(JsonElement lthr2List) {
        this.lthr2List = lthr2List;
    }

    public void setFtpPowerList(JsonElement ftpPowerList) {
        this.ftpPowerList = ftpPowerList;
    }

    public void setLtsp2List(JsonElement ltsp2List) {
        this.ltsp2List = ltsp2List;
    }

    /***setters***/

    public String getTypeId() {
        return typeId;
    }

    /**
     * Expects a JSON array of numeric text, so ["1.5","2"] becomes [1.5, 2.0]. Gson's string
     * adapter also accepts bare numbers, so [1.5, 2] gives the same result.
     */
    public List<Double> getStaminaLevelList() {
        JsonElement list = staminaLevelList;
        if (list == null) {
            return null;
        } else if (list.isJsonPrimitive()) { //沒有檔案名稱
            return null;
        } else {
            List<Double> values = new ArrayList<>();
            // The anonymous TypeToken subclass keeps the List<String> element type that erasure
            // would drop, so Gson builds String elements.
            List<String> value = new Gson().fromJson(staminaLevelList, new TypeToken<List<String>>() {
            }.getType());

            for (String data : value) {
                // Double.valueOf throws NumberFormatException for text that is not a number, and
                // that exception leaves the getter, so one bad entry loses the whole list.
                values.add(Double.valueOf(data));
            }

            return values;
        }
    }

    public List<GMSHPace> getPaceList() {
        JsonElement list = paceList;
        if (list == null) {
            return null;
        } else if (list.isJsonPrimitive()) { //沒有檔案名稱
            return null;
        } else {
            // Unlike the numeric getters, this maps each element field by field onto GMSHPace and
            // does no numeric conversion here.
            return new Gson().fromJson(paceList, new TypeToken<List<GMSHPace>>() {
            }.getType());
        }
    }

    /**
     * Takes the same path as getStaminaLevelList: null or a primitive gives null, and otherwise
     * each string element becomes a Double.
     */
    public List<Double> getVO2MaxList() {
        JsonElement list = vo2MaxList;
        if (list == null) {
            return null;
        } else if (list.isJsonPrimitive()) { //沒有檔案名稱
            return null;
        } else {
            List<Double> values = new ArrayList<>();
            List<String> value = new Gson().fromJson(vo2MaxList, new TypeToken<List<String>>() {
            }.getType());

            for (String data : value) {
                values.add(Double.valueOf(data));
            }
            return values;
        }
    }

    /**
     * Uses the same decoding as getStaminaLevelList, applied to the summary_lthr2 array.
     */
    public List<Double> getLTHR2List() {
        JsonElement list = lthr2List;
        if (list == null) {
            return null;
        } else if (list.isJsonPrimitive()) { //沒有檔案名稱
            return null;
        } else {
            List<Double> values = new ArrayList<>();
            List<String> value = new Gson().fromJson(lthr2List, new TypeToken<List<String>>() {
            }.getType());

            for (String data : value) {
                values.add(Double.valueOf(data));
            }
            return values;
        }
    }

    /**
     * Uses the same decoding as getStaminaLevelList, applied to the summary_ftp_power array.
     */
    public List<Double> getFTPowerList() {
        JsonElement list = ftpPowerList;
        if (list == null) {
            return null;
        } else if (list.isJsonPrimitive()) { //沒有檔案名稱
            return null;
        } else {
            List<Double> values = new ArrayList<>();
            List<String> value = new Gson().fromJson(ftpPowerList, new TypeToken<List<String>>() {
            }.getType());

            for (String data : value) {
                values.add(Double.valueOf(data));
            }
            return values;
        }
    }

    /**
     * Uses the same decoding as getStaminaLevelList, applied to the summary_ltsp2 array.
     */
    public List<Double> getLTSP2List() {
        JsonElement list = ltsp2List;
        if (list == null) {
            return null;
        } else if (list.isJsonPrimitive()) { //沒有檔案名稱
            return null;
        } else {
            List<Double> values = new ArrayList<>();
            List<String> value = new Gson().fromJson(ltsp2List, new TypeToken<List<String>>() {
            }.getType());

            for (String data : value) {
                values.add(Double.valueOf(data));
            }
            return values;
        }
    }
}
