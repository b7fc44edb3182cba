package app.ui;

/**
 * Receives the point chosen on MapLocationDialog's map.
 */
public interface LocationPickListener {
    void onLocationPicked(Double lat, Double lng);
}
