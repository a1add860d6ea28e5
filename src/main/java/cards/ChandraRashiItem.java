/*
 * Holds one moon-sign card for a list. The constructor fixes every value, and getType always
 * answers 3001, which tells it apart from the date card (1000) and the panchang card (3000). The
 * getters hand back the stored values unchanged.
 */
package cards;

import dataitems.DataItem;

/**
 * The moon's rashi card (type 3001): the rashi's name and colour, and its end time when it is known.
 * The index opens the rashi's page in the page container.
 */
public class ChandraRashiItem implements DataItem {
    private final String title;
    private final String subtitle;
    private final String linkText;
    private final int imageRes;
    private final int startIndex;
    /**
     * This flag is kept apart from linkText and startIndex and is never checked against them, so a
     * card may carry link text and an index while hasLink is false.
     */
    private final boolean hasLink;

    public ChandraRashiItem(String title, String subtitle, String linkText, int imageRes, int startIndex,
                            boolean hasLink) {
        this.title = title;
        this.subtitle = subtitle;
        this.linkText = linkText;
        this.imageRes = imageRes;
        this.startIndex = startIndex;
        this.hasLink = hasLink;
    }

    @Override
    public int getType() {
        return 3001;
    }

    public String getTitle() {
        return title;
    }

    public String subtitle() {
        return subtitle;
    }

    public String linkText() {
        return linkText;
    }

    public int imageRes() {
        return imageRes;
    }

    public int startIndex() {
        return startIndex;
    }

    public boolean hasLink() {
        return hasLink;
    }
}
