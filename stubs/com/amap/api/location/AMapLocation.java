// Stand-in for AMap location's AMapLocation (AMap location SDK, not served): a fix from Android's LocationManager.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return 0;
    }

    public String getLocationDetail() {
        return "";
    }
}
