/*
 * Coordinates arrive as floats, not the doubles that GeoPoint holds.
 */
package pickers;

/**
 * Receives the place picked from the popup of places: its coordinates and its label.
 */
public interface PickerValueCallback {
    void onPicked(float latitude, float longitude, String label);
}
