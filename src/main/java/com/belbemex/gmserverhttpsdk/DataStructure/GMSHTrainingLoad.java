/*
 * Holds a status and training-load response read by Gson, and turns the raw "training_load"
 * element into a list of GMSHTrainingLoadDetail only when getData is called. A null or blank
 * status is reported as "-1"; getData returns null when data is absent or the element is a JSON
 * primitive.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GMSHTrainingLoad {
    private String status; //狀態，-1表失敗
    private TrainingLoad data;

    /**
     * The raw JSON element is kept so that a primitive value can be told apart from an array
     * before conversion.
     */
    private class TrainingLoad {
        @SerializedName("training_load")
        private JsonElement trainingLoadDetailList;

        /**
         * setter
         */
        public void setTrainingLoadDetailList(JsonElement list) {
            trainingLoadDetailList = list;
        }

        /**
         * getter
         */
        private List<GMSHTrainingLoadDetail> getTrainingLoadDetailList() {
            JsonElement list = trainingLoadDetailList;
            if (list == null) {
                return null;
            } else if (list.isJsonPrimitive()) { //沒有檔案名稱
                return null;
            } else {
                // Each call parses the element again, so it returns a new list every time.
                return new Gson().fromJson(trainingLoadDetailList, new TypeToken<List<GMSHTrainingLoadDetail>>() {
                }.getType());
            }
        }
    }

    /***setters***/
    public void setStatus(String status) {
        this.status = status;
    }
    /***setters***/

    /***getters***/
    public String getStatus() {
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

    public void setData(TrainingLoad data) {
        this.data = data;
    }

    public List<GMSHTrainingLoadDetail> getData() {
        if (data == null) {
            return null;
        }
        // A null here means either no data object or a primitive or null element inside it.
        return data.getTrainingLoadDetailList();
    }
}
