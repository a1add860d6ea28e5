/*
 * Each card class returns a fixed code, e.g. PickerDualItem gives 6000.
 */
package dataitems;

/**
 * One card of the day page. The type picks the card's layout and binding (CardBinder).
 */
public interface DataItem {
    int getType();
}
