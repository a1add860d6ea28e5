/*
 * Mutable holder for an int addHours and two floats, moon and sun, with plain getters and setters
 * and a toString that lists all three.
 */
package app.values;

public class CValues {
    private int addHours;
    private float moon;
    private float sun;

    public int getAddHours() {
        return addHours;
    }

    public float getMoon() {
        return moon;
    }

    public float getSun() {
        return sun;
    }

    public void setAddHours(int addHours) {
        this.addHours = addHours;
    }

    public void setMoon(float moon) {
        this.moon = moon;
    }

    public void setSun(float sun) {
        this.sun = sun;
    }

    @Override
    public String toString() {
        return "CValues{" +
                "addHours=" + addHours +
                ", moon=" + moon +
                ", sun=" + sun +
                '}';
    }
}
