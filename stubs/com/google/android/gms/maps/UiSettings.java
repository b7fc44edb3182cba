// Stand-in for Google Play services maps' com.google.android.gms.maps.UiSettings (only the setting the app changes).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
