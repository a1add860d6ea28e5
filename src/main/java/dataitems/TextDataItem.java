/*
 * Read-only: the card's whole content is the one string that getText returns.
 */
package dataitems;

/**
 * A card of one line of text (type 1001).
 */
public interface TextDataItem extends DataItem {
    String getText();
}
