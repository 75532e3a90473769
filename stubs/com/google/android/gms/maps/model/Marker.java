// Stand-in for Google Play services maps' Marker.
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng mPosition;

    public Marker(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
