// Stand-in for Google Play services maps' PolylineOptions.
package com.google.android.gms.maps.model;

public class PolylineOptions {

    /**
     * Width, colour and geodesic settings are all dropped here.
     */
    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }
}
