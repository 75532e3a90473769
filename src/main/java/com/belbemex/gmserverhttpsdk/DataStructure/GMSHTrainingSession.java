/*
 * Holds a training-session response: a status and a raw data element that decodes into
 * TrainingType entries. Each TrainingType holds a further raw element that decodes into
 * GMSHTrainingSessionDetail entries. Decoding waits for the getters, so a caller calls
 * getTrainingTypeList and then getTrainingSessionDetailList on each entry. Both getters return
 * null for an absent or primitive element and parse afresh with a new Gson on every call.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GMSHTrainingSession {
    private String status;
    private JsonElement data;

    /***setters***/
    public void setStatus(String status) {
        this.status = status;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }
    /***setters***/

    /***getters***/
    public String getStatus() {
        // A missing or whitespace-only status becomes "-1"; any other value is returned untrimmed.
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
     * 訓練種類
     */
    public List<TrainingType> getTrainingTypeList() {
        JsonElement list = data;
        if (list == null) {
            return null;
        } else if (list.isJsonPrimitive()) { //沒有檔案名稱
            // A primitive, such as a string where the array should be, gives null instead of a
            // Gson type error.
            return null;
        } else {
            return new Gson().fromJson(data, new TypeToken<List<TrainingType>>() {
            }.getType());
        }
    }

    /**
     * Gson creates one of these for each element of the data array, mapping workout_type and
     * training_session_course.
     */
    public class TrainingType {
        //訓練種類
        @SerializedName("workout_type")
        private String type;
        @SerializedName("training_session_course")
        private JsonElement contents;

        /**
         * setters
         **/
        public void setType(String type) {
            this.type = type;
        }

        public void setContents(JsonElement contents) {
            this.contents = contents;
        }


        /**
         * getters
         **/
        public String getType() {
            return type;
        }

        /**
         * Returns a new list on each call, so changing the list does not alter contents.
         */
        public List<GMSHTrainingSessionDetail> getTrainingSessionDetailList() {
            JsonElement list = contents;
            if (list == null) {
                return null;
            } else if (list.isJsonPrimitive()) { //沒有檔案名稱
                return null;
            } else {
                return new Gson().fromJson(contents, new TypeToken<List<GMSHTrainingSessionDetail>>() {
                }.getType());
            }
        }
    }
}
