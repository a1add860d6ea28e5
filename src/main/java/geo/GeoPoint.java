/*
 * An immutable pair fixed at construction with no range check, so a latitude beyond ±90 or a
 * longitude beyond ±180 is kept as given.
 */
package geo;

/**
 * A place on the earth, latitude and longitude in degrees, north and east positive.
 */
public class GeoPoint {
    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
