package app.style;

/**
 * One picture of the picture widget and how its date is drawn.
 */
public class ImageItem {
    /** URI of the saved JPEG. */
    public String path;
    /** Darkness of the shading behind the text, 0..255. */
    public int level;
    /** Text alignment: 0 left, 1 right, 3 centre. */
    public int rotation;
    /** Text size as a divisor of the card height, 7 (largest) to 13. */
    public int style;
    /** The date is drawn at the top instead of the bottom. */
    public boolean flipped;
}
