// Stand-in for AMap location's AMapLocationClient (AMap location SDK, not served): hands on to Android's LocationManager (GPS provider).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class AMapLocationClient {

    private final LocationManager mLocationManager;
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private boolean mStarted;
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mListener != null) {
                mListener.onLocationChanged(new AMapLocation(location));
            }
        }
    };

    public AMapLocationClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        // Asks only the GPS provider, with no minimum distance; the AMap SDK can also find a
        // position from the network.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mOption.getInterval(), 0, mLocationListener,
                Looper.getMainLooper());
        mStarted = true;
    }

    public void stopLocation() {
        mLocationManager.removeUpdates(mLocationListener);
        mStarted = false;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public AMapLocation getLastKnownLocation() {
        Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? new AMapLocation(location) : null;
    }
}
