// Stand-in for Google Play services maps' BitmapDescriptor.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
