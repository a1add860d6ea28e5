/*
 * Adds the two lines, as one PickerLabelPair, to the caption and tap handling.
 */
package pickers;

/**
 * A picker card of two lines (types 6000 and 6003).
 */
public interface PickerTwoLabelItem extends PickerItem {
    PickerLabelPair getLabels();
}
