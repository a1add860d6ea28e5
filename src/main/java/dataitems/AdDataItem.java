/*
 * Adds the holder of the already loaded ad to the card's type code.
 */
package dataitems;

import calendar.ui.Holder;

/**
 * A card that shows a loaded native ad (type 4000).
 */
public interface AdDataItem extends DataItem {
    Holder getAdHolder();
}
