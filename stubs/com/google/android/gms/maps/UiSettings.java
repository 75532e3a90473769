// Stand-in for Google Play services maps' UiSettings.
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    /**
     * The flag is ignored here.
     */
    public void setAllGesturesEnabled(boolean enabled) {
    }
}
