/*
 * Joins the card data with the tap callback, so each card handles its own taps.
 */
package pickers;

import dataitems.DataItem;

/**
 * A card computed for a place. The caption names the place; a tap on it is handed to onClick.
 */
public interface PickerItem extends DataItem, PickerItemListener {
    String getCaption();
}
