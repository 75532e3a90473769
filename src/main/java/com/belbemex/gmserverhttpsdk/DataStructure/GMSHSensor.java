package com.belbemex.gmserverhttpsdk.DataStructure;

public class GMSHSensor {
    //heartrate, cadence, power
    private String type;

    /***getters***/
    public String getType() {
        return type;
    }
    /***getters***/
}
