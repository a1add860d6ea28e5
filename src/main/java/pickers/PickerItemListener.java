/*
 * Receives the tapped view and the card it belongs to.
 */
package pickers;

import android.view.View;

import dataitems.DataItem;

/**
 * Told when the place label of a picker card is tapped.
 */
public interface PickerItemListener {
    void onClick(View view, DataItem item);
}
