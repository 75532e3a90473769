/*
 * Holds one route sample of a workout, covering position, speed, distance, altitude and sensor
 * readings, as Gson-mapped strings. Numeric setters store String.valueOf of a double or long, and
 * the getters parse the text back, giving 0 for null or blank fields. The acc and gyr strings pass
 * through unchanged. Fields initialised to "" serialize as empty strings when unset. The
 * altimeterAltitude, altimeter and relativeAltitude fields start null and are left out of Gson's
 * default output until set.
 */
package com.belbemex.gmserverhttpsdk.DataStructure;

import com.google.gson.annotations.SerializedName;

public class GMSHWorkoutRoute {
    @SerializedName("speed")
    private String speed = "";

    @SerializedName("geo_incline")
    private String geoIncline = "";

    @SerializedName("elevation_gain")
    private String elevationGain = "";

    /**
     * Unset longitude and latitude both read back as 0, so through the getters an unset point
     * looks the same as 0,0.
     */
    @SerializedName("longitude")
    private String longitude = "";

    @SerializedName("latitude")
    private String latitude = "";

    /**
     * The keys verticalAccuracy and horizontalAccuracy are camelCase in JSON, unlike the
     * snake_case keys around them.
     */
    @SerializedName("verticalAccuracy")
    private String verticalAccuracy = "";

    @SerializedName("speed_max")
    private String speedMax = "";

    @SerializedName("distance_km")
    private String distanceKm = "";

    @SerializedName("distance_km_max")
    private String distanceKmMax = "";

    @SerializedName("altitude")
    private String altitude = "";

    @SerializedName("second")
    private String second = "";

    @SerializedName("horizontalAccuracy")
    private String horizontalAccuracy = "";

    /**
     * The acc and gyr fields have no annotation, so their JSON keys are the field names. Their
     * strings are never parsed here.
     */
    private String acc;

    @SerializedName("altimeter_altitude")
    private String altimeterAltitude;

    /**
     * The altimeter and altimeterAltitude fields are separate keys, "altimeter" and
     * "altimeter_altitude", each with its own setter and getter.
     */
    private String altimeter;

    private String gyr;

    @SerializedName("relative_altitude")
    private String relativeAltitude;

    public void setSpeed(double value) {
        this.speed = String.valueOf(value);
    }

    public void setGeoIncline(double value) {
        this.geoIncline = String.valueOf(value);
    }

    public void setElevationGain(double value) {
        this.elevationGain = String.valueOf(value);
    }

    public void setLongitude(double value) {
        this.longitude = String.valueOf(value);
    }

    public void setLatitude(double value) {
        this.latitude = String.valueOf(value);
    }

    public void setVerticalAccuracy(double value) {
        this.verticalAccuracy = String.valueOf(value);
    }

    public void setSpeedMax(double value) {
        this.speedMax = String.valueOf(value);
    }

    public void setDistanceKm(double value) {
        this.distanceKm = String.valueOf(value);
    }

    public void setDistanceKmMax(double value) {
        this.distanceKmMax = String.valueOf(value);
    }

    public void setAltitude(double value) {
        this.altitude = String.valueOf(value);
    }

    /**
     * Stores integer text, e.g. 125 becomes "125", which getSecond parses with Long.valueOf.
     */
    public void setSecond(long value) {
        this.second = String.valueOf(value);
    }

    public void setHorizontalAccuracy(double value) {
        this.horizontalAccuracy = String.valueOf(value);
    }

    public void setAcc(String acc) {
        this.acc = acc;
    }

    /**
     * Takes a double but stores text, e.g. 101.3 becomes "101.3".
     */
    public void setAltimeter(double value) {
        this.altimeter = String.valueOf(value);
    }

    public void setAltimeterAltitude(double altimeterAltitude) {
        this.altimeterAltitude = String.valueOf(altimeterAltitude);
    }

    public void setGyr(String gyr) {
        this.gyr = gyr;
    }

    public void setRelativeAltitude(double relativeAltitude) {
        this.relativeAltitude = String.valueOf(relativeAltitude);
    }

    /**
     * Returns a float while setSpeed takes a double, so precision is narrowed. For example,
     * setSpeed(1.123456789) stores "1.123456789" and this returns about 1.1234568f.
     */
    public float getSpeed() {
        if(speed==null) {
            return 0;
        }
        if (speed.trim().length()==0) {
            return 0;
        }
        return  Float.valueOf(speed);
    }

    public double getGeoIncline() {
        if(geoIncline==null) {
            return 0;
        }
        if (geoIncline.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(geoIncline);
    }

    public double getElevationGain() {
        if(elevationGain==null) {
            return 0;
        }
        if (elevationGain.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(elevationGain);
    }

    public double getLongitude() {
        if(longitude==null) {
            return 0;
        }
        if (longitude.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(longitude);
    }

    public double getLatitude() {
        if(latitude==null) {
            return 0;
        }
        if (latitude.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(latitude);
    }

    public double getVerticalAccuracy() {
        if(verticalAccuracy==null) {
            return 0;
        }
        if (verticalAccuracy.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(verticalAccuracy);
    }

    public double getSpeedMax() {
        if(speedMax==null) {
            return 0;
        }
        if (speedMax.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(speedMax);
    }

    public double getDistanceKm() {
        if(distanceKm==null) {
            return 0;
        }
        if (distanceKm.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(distanceKm);
    }

    public double getDistanceKmMax() {
        if(distanceKmMax==null) {
            return 0;
        }
        if (distanceKmMax.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(distanceKmMax);
    }

    public double getAltitude() {
        if(altitude==null) {
            return 0;
        }
        if (altitude.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(altitude);
    }

    /**
     * Long.valueOf rejects decimal text, so a deserialized value such as "12.0" throws
     * NumberFormatException, while the double getters accept it.
     */
    public long getSecond() {
        if(second==null) {
            return 0;
        }
        if (second.trim().length()==0) {
            return 0;
        }
        return  Long.valueOf(second);
    }

    public double getHorizontalAccuracy() {
        if(horizontalAccuracy==null) {
            return 0;
        }
        if (horizontalAccuracy.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(horizontalAccuracy);
    }

    /**
     * Returned as stored, and null unless it was set or present in the JSON.
     */
    public String getAcc() {
        return acc;
    }

    public double getAltimeter() {
        if(altimeter==null) {
            return 0;
        }
        if (altimeter.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(altimeter);
    }

    public double getAltimeterAltitude() {
        if(altimeterAltitude==null) {
            return 0;
        }
        if (altimeterAltitude.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(altimeterAltitude);
    }

    public String getGyr() {
        return gyr;
    }

    /**
     * The relativeAltitude field starts null, so before setRelativeAltitude or deserialization
     * this takes the null branch and returns 0.
     */
    public double getRelativeAltitude() {
        if(relativeAltitude==null) {
            return 0;
        }
        if (relativeAltitude.trim().length()==0) {
            return 0;
        }
        return  Double.valueOf(relativeAltitude);
    }
}
