// Stand-in for Google Play services maps' com.google.android.gms.maps.model.Marker: a marker placed on a GoogleMap
// stand-in; it keeps its options (its icon among them, which setIcon replaces) and tag, opens its info window
// through the map's InfoWindowAdapter and can be removed from the map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;
    private Object tag;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** The marker's icon is the one its options carry; this puts a new one in its place. */
    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void remove() {
        map.getMarkers().remove(this);
    }
}
