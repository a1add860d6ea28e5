/*
 * Read-only card data; implementations decide where the title and subtitle come from.
 */
package dataitems;

/**
 * A card of a title over an HTML text (type 3002); an important one shows its bar.
 */
public interface HtmlDataItem extends DataItem {
    String getTitle();

    String getSubtitle();

    boolean isImportant();
}
