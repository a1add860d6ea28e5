/*
 * Holds one panchang element's card: the constructor fixes all five values, getType always answers
 * 3000, and the accessors return them as given.
 */
package cards;

import dataitems.DataItem;

/**
 * A panchang card (type 3000): the element's label, its name, and its times when they are known.
 * The bar shows with the times in panji mode.
 */
public class PanchangItem implements DataItem {
    private final String title;
    private final String subtitle;
    private final String label;
    /**
     * This flag is stored apart from label and never checked against it, so a label may be present
     * while hasLabel is false.
     */
    private final boolean hasLabel;
    /**
     * The caller sets this per card; nothing here derives it from the other fields.
     */
    private final boolean showIcon;

    public PanchangItem(String title, String subtitle, String label, boolean hasLabel, boolean showIcon) {
        this.title = title;
        this.subtitle = subtitle;
        this.label = label;
        this.hasLabel = hasLabel;
        this.showIcon = showIcon;
    }

    @Override
    public int getType() {
        return 3000;
    }

    public String getTitle() {
        return title;
    }

    public String subtitle() {
        return subtitle;
    }

    public String label() {
        return label;
    }

    public boolean hasLabel() {
        return hasLabel;
    }

    public boolean showIcon() {
        return showIcon;
    }
}
