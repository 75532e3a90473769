/*
 * Models one training session in three levels: a name with a raw training_detail element,
 * TrainingDetail entries decoded from that element, and TrainingDescription steps decoded from
 * each entry's description element. Each list getter returns null for an absent or primitive
 * element. Otherwise it parses a fresh list with a new Gson, so nothing is cached between calls.
 * The numeric getters keep their values as strings and convert them on read. They return 0 for
 * null or whitespace-only text and throw NumberFormatException for text that does not parse.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class GMSHTrainingSessionDetail {
    @SerializedName("training_session")
    private String trainingName;
    @SerializedName("training_detail")
    private JsonElement detail;

    /**
     * setters
     **/
    public void setTrainingName(String trainingName) {
        this.trainingName = trainingName;
    }

    public void setDetail(JsonElement detail) {
        this.detail = detail;
    }

    /**
     * getters
     **/

    public String getTrainingName() {
        return trainingName;
    }

    /**
     * Callers reach the steps by iterating this list and calling getTrainingDescriptionList on
     * each entry. A null result here means there is nothing below it.
     */
    public List<TrainingDetail> getTrainingDetailList() {
        JsonElement list = detail;
        if (list == null) {
            return null;
        } else if (list.isJsonPrimitive()) { //沒有檔案名稱
            return null;
        } else {
            return new Gson().fromJson(detail, new TypeToken<List<TrainingDetail>>() {
            }.getType());
        }
    }

    /**
     * Each entry pairs a training effect and an activation flag with its own raw list of steps.
     */
    public class TrainingDetail {
        @SerializedName("training_effect")
        private String trainingEffect;
        @SerializedName("activate_status")
        private String activeStatus;
        @SerializedName("description")
        private JsonElement description;

        /**
         * setters
         **/
        public void setTrainingEffect(String trainingEffect) {
            this.trainingEffect = trainingEffect;
        }

        public void setActiveStatus(String activeStatus) {
            this.activeStatus = activeStatus;
        }

        public void setDescription(JsonElement description) {
            this.description = description;
        }

        /**
         * getters
         **/
        public double getTrainingEffect() {
            // Parsed as a double, so "2.5" gives 2.5, while null, "" and "  " give 0.
            if (trainingEffect == null) {
                return 0;
            } else {
                //檢查是否為空字串
                if (trainingEffect.trim().length() == 0) {
                    return 0;
                } else {
                    return Double.valueOf(trainingEffect);
                }
            }
        }

        /**
         * Only integer text parses; "1.0" throws NumberFormatException because Integer.valueOf
         * does not accept a decimal point.
         */
        public int getActiveStatus() {
            if (activeStatus == null) {
                return 0;
            } else {
                //檢查是否為空字串
                if (activeStatus.trim().length() == 0) {
                    return 0;
                } else {
                    return Integer.valueOf(activeStatus);
                }
            }
        }

        public List<TrainingDescription> getTrainingDescriptionList() {
            JsonElement list = description;
            if (list == null) {
                return null;
            } else if (list.isJsonPrimitive()) { //沒有檔案名稱
                // A primitive description, such as plain text, gives null instead of a list of
                // steps.
                return null;
            } else {
                return new Gson().fromJson(description, new TypeToken<List<TrainingDescription>>() {
                }.getType());
            }
        }

        /**
         * One step of a training. Every field is a String and is converted by its getter; Gson
         * fills a String field from either "3" or 3 in the JSON.
         */
        public class TrainingDescription {
            private String index; //第幾步訓練
            private String type;
            private String power;
            private String speed;
            private String hrzone;
            private String duration;

            /**
             * setters
             **/
            public void setIndex(String index) {
                this.index = index;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPower(String power) {
                this.power = power;
            }

            public void setSpeed(String speed) {
                this.speed = speed;
            }

            public void setHRZone(String hrzone) {
                this.hrzone = hrzone;
            }

            public void setDuration(String duration) {
                this.duration = duration;
            }
            /**
             * getters
             **/

            //第幾步訓練
            public int getIndex() {
                // A missing or blank index reads as 0, the same as an explicit "0".
                if (index == null) {
                    return 0;
                } else {
                    //檢查是否為空字串
                    if (index.trim().length() == 0) {
                        return 0;
                    } else {
                        return Integer.valueOf(index);
                    }
                }
            }

            public String getType() {
                return type;
            }

            /**
             * Integer.valueOf needs whole-number text such as "250"; a decimal such as "250.5"
             * throws NumberFormatException.
             */
            public int getPower() {
                if (power == null) {
                    return 0;
                } else {
                    //檢查是否為空字串
                    if (power.trim().length() == 0) {
                        return 0;
                    } else {
                        return Integer.valueOf(power);
                    }
                }
            }

            /**
             * Float.valueOf accepts decimals such as "3.5" and ignores surrounding spaces. Null or
             * blank text gives 0f.
             */
            public float getSpeed() {
                if (speed == null) {
                    return 0;
                } else {
                    //檢查是否為空字串
                    if (speed.trim().length() == 0) {
                        return 0;
                    } else {
                        return Float.valueOf(speed);
                    }
                }
            }

            /**
             * Follows the same integer rules as getPower, so a blank zone reads as 0.
             */
            public int getHRZone() {
                if (hrzone == null) {
                    return 0;
                } else {
                    //檢查是否為空字串
                    if (hrzone.trim().length() == 0) {
                        return 0;
                    } else {
                        return Integer.valueOf(hrzone);
                    }
                }
            }

            /**
             * Only integer text parses, and null or blank gives 0. " 60" with a leading space
             * throws, because Integer.valueOf does not trim.
             */
            public int getDuration() {
                if (duration == null) {
                    return 0;
                } else {
                    //檢查是否為空字串
                    if (duration.trim().length() == 0) {
                        return 0;
                    } else {
                        return Integer.valueOf(duration);
                    }
                }
            }


        }
    }
}
